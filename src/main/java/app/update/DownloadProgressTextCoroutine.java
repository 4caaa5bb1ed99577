/*
 * Coroutine body that writes a download status line into the TextView held in
 * ProgressHolder.statusText. Kind 0 sets the connecting text and any other kind sets the
 * downloading text. Each run finishes in one pass of invokeSuspend without suspending.
 */
package app.update;

import android.widget.TextView;

import app.compose.functions.Function2;
import app.ui.common.ProgressHolder;

import continuation.SuspendLambda;

import coroutine.Continuation;

import core.Unit;

import intrinsics.CoroutineSingletons;

import jobs.CoroutineScope;

import util.ResultUtils;

public final class DownloadProgressTextCoroutine extends SuspendLambda implements Function2 {
    public final int kind;
    public final ProgressHolder holder;

    public DownloadProgressTextCoroutine(ProgressHolder holder, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.holder = holder;
    }

    /**
     * Normalises kind to 0 or 1. For example, kind 5 yields a copy with kind 1, which takes the
     * same default branch.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                return new DownloadProgressTextCoroutine(holder, completion, 0);
            default:
                return new DownloadProgressTextCoroutine(holder, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) completionArg;
        switch (kind) {
            default:
                // A fresh instance from create runs the body once; its result is dropped and Unit
                // is returned.
                DownloadProgressTextCoroutine coroutine = (DownloadProgressTextCoroutine) create((Object) scope, continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ProgressHolder progressHolder = holder;
        switch (kind) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume result is rethrown, so the text is left unchanged after a
                // failure; the cast requires statusText to hold a TextView.
                ResultUtils.throwOnFailure(result);
                ((TextView) progressHolder.statusText).setText("正在连接...");
                return unit;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultUtils.throwOnFailure(result);
                ((TextView) progressHolder.statusText).setText("正在下载...");
                return unit;
        }
    }
}
