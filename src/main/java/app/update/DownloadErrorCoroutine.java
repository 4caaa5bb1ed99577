/*
 * Coroutine body that shows a failure on screen, finishing in a single pass of invokeSuspend
 * without suspending. Kind 0 builds a failure message from the exception and hands it to
 * MainThreadRunner.runOnMain together with the activity, layout and callback. Kind 1 shows the
 * UiState error as a toast, then writes a new UiState to the view model's stateFlow.
 */
package app.update;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.compose.runtime.State;

import app.compose.functions.Function2;
import app.player.ShortVideoFeedViewModel;
import app.player.UiState;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastType;

import com.cylalix.me.ui.activity.MainActivity;

import continuation.SuspendLambda;

import coroutine.Continuation;

import core.Unit;

import flow.MutableStateFlow;

import intrinsics.CoroutineSingletons;

import java.util.LinkedHashMap;

import jobs.CoroutineScope;

import util.ResultUtils;

/**
 * The constructor sets the kind. Kind 0 comes from the MainActivity constructor and reports a
 * download failure; kind 1 comes from the ShortVideoFeedViewModel constructor and shows the player's load
 * error. state and error hold different types for each kind, and create casts them back to match.
 */
public final class DownloadErrorCoroutine extends SuspendLambda implements Function2 {
    public final int kind;
    public final FrameLayout layout;
    public final Context context;
    public final Object state;
    public final Object error;

    public DownloadErrorCoroutine(FrameLayout layout, Context context, ShortVideoFeedViewModel viewModel, State uiState, Continuation completion) {
        // Arity 2 matches invoke, which takes the scope and the completion.
        super(2, completion);
        kind = 1;
        this.layout = layout;
        this.context = context;
        state = viewModel;
        error = uiState;
    }

    public DownloadErrorCoroutine(MainActivity activity, FrameLayout layout, androidx.compose.animation.core.i callback, Exception exception, Continuation completion) {
        super(2, completion);
        kind = 0;
        context = activity;
        this.layout = layout;
        state = callback;
        error = exception;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                return new DownloadErrorCoroutine((MainActivity) context, layout, (androidx.compose.animation.core.i) state, (Exception) error, completion);
            default:
                return new DownloadErrorCoroutine(layout, context, (ShortVideoFeedViewModel) state, (State) error, completion);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) completionArg;
        switch (kind) {
            // Every kind starts the same way: a new instance runs invokeSuspend once with Unit,
            // the result of that call is discarded, and Unit is returned.
            default:
                DownloadErrorCoroutine coroutine = (DownloadErrorCoroutine) create((Object) scope, continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit;
        unit = Unit.INSTANCE;
        Object stateValue = state;
        Object errorValue = error;
        switch (kind) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume result is rethrown before any UI work happens.
                ResultUtils.throwOnFailure(result);
                LinkedHashMap pendingJobs = MainThreadRunner.pendingJobs;
                MainActivity mainActivity = (MainActivity) this.context;
                androidx.compose.animation.core.i callback = (androidx.compose.animation.core.i) stateValue;
                // String concatenation turns a null message into the text null, so an exception
                // without a message yields the prefix followed by null.
                String message = "下载失败: " + ((Exception) errorValue).getMessage();
                MainThreadRunner.runOnMain(mainActivity, layout, callback, message);
                return Unit.INSTANCE;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultUtils.throwOnFailure(result);
                String errorText = ((UiState) ((State) errorValue).getValue()).error;
                // A null error falls back to a fixed failure text, so the toast never shows null.
                String toastText = errorText == null ? "加载失败" : errorText;
                ToastType toastType = ToastType.ERROR;
                // Error toasts stay up for 3000 ms, longer than the 2000 ms INFO toasts used when
                // cancelling.
                DialogHelper.showToast(layout, this.context, toastText, 3000L, toastType);
                MutableStateFlow uiState = ((ShortVideoFeedViewModel) stateValue).stateFlow;
                Object expected = null;
                UiState current = (UiState) uiState.getValue();
                // The copy applies null, null, 0, false, false and null with mask 31 to the
                // current state, and updateState then stores it with expected set to null.
                UiState copy = UiState.copy(current, null, null, 0, false, false, null, 31);
                uiState.updateState(expected, copy);
                return unit;
        }
    }
}
