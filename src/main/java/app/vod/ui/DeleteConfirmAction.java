/*
 * Holds what a delete confirmation needs and, when invoked, opens a confirm dialog through
 * DialogHelper asking whether to delete this record, with Delete and Cancel labels. Both actions
 * handed to the dialog are built from the stored fields. One pairs onConfirm with index, and the
 * other pairs the focus requesters, scope and grid state with that same index.
 */
package app.vod.ui;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.ui.focus.FocusRequester;

import app.ui.dialog.DialogHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteConfirmAction implements Function0<Object> {
    public final FrameLayout container;
    public final Context context;
    public final Function1<Integer, kotlin.Unit> onConfirm;
    public final int index;
    public final FocusRequester focusRequester;
    public final CoroutineScope scope;
    public final LazyGridState lazyGridState;
    public final FocusRequester nextFocusRequester;
    public final FocusRequester fallbackFocusRequester;

    public DeleteConfirmAction(FrameLayout container, Context context, Function1<Integer, kotlin.Unit> onConfirm, int index, FocusRequester focusRequester, CoroutineScope scope, LazyGridState lazyGridState, FocusRequester nextFocusRequester, FocusRequester fallbackFocusRequester) {
        this.container = container;
        this.context = context;
        this.onConfirm = onConfirm;
        this.index = index;
        this.focusRequester = focusRequester;
        this.scope = scope;
        this.lazyGridState = lazyGridState;
        this.nextFocusRequester = nextFocusRequester;
        this.fallbackFocusRequester = fallbackFocusRequester;
    }

    @Override
    public final Object invoke() {
        // New action objects are made on every invoke, so each dialog gets its own pair. The value
        // returned is whatever showConfirmDialog returns.
        return DialogHelper.INSTANCE.showConfirmDialog(this.container, this.context, "删除记录", "确定要删除这条记录吗？", "删除", "取消", new ItemSelectAction(this.onConfirm, this.index, this.focusRequester), new FocusAndScrollAction(this.focusRequester, this.scope, this.lazyGridState, this.index, this.nextFocusRequester, this.fallbackFocusRequester));
    }
}
