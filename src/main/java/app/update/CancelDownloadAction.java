package app.update;

import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Job;

/**
 * Kind 0 cancels the running download job, and any other kind drops the pending update. Both kinds
 * then show a 2000 ms info toast.
 */
public final class CancelDownloadAction implements Function0<Unit> {
    public final int kind;
    public final AppUpdateChecker loader;

    public CancelDownloadAction(AppUpdateChecker loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0:
                Job job = loader.getUpdateJob();
                // With no job present nothing is cancelled, but the toast is still shown.
                if (job != null) {
                    job.cancel((java.util.concurrent.CancellationException) null);
                }
                DialogHelper.INSTANCE.showToast(loader.getRootLayout(), loader.getContext(), "下载已取消", 2000L, ToastType.INFO);
                break;
            default:
                loader.setPendingUpdate(null);
                DialogHelper.INSTANCE.showToast(loader.getRootLayout(), loader.getContext(), "已取消更新", 2000L, ToastType.INFO);
                break;
        }
        return Unit.INSTANCE;
    }
}
