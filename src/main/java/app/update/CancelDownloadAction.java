package app.update;

import android.content.Context;
import android.widget.FrameLayout;

import app.compose.functions.Supplier0;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastType;

import core.Unit;

import jobs.Job;
import jobs.PendingJob;

/**
 * Kind 0 cancels the running download job, and any other kind drops the pending update. Both kinds
 * then show a 2000 ms info toast.
 */
public final class CancelDownloadAction implements Supplier0 {
    public final int kind;
    public final AppUpdateChecker loader;

    public CancelDownloadAction(AppUpdateChecker loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                Job job = (PendingJob) loader.updateJob;
                // With no job present nothing is cancelled, but the toast is still shown.
                if (job != null) {
                    job.cancel(null);
                }
                DialogHelper.showToast((FrameLayout) loader.rootLayout, (Context) loader.context, "下载已取消", 2000L, ToastType.INFO);
                break;
            default:
                loader.pendingUpdate = null;
                DialogHelper.showToast((FrameLayout) loader.rootLayout, (Context) loader.context, "已取消更新", 2000L, ToastType.INFO);
                break;
        }
        return Unit.INSTANCE;
    }
}
