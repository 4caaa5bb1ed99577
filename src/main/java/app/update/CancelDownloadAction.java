/*
 * Cancel action for update prompts, chosen by kind. Kind 0 cancels the running update job, if
 * there is one, and shows a toast; any other kind drops the pending update and shows a different
 * toast. Both toasts are INFO and last 2000 ms.
 */
package app.update;

import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.Job;

public final class CancelDownloadAction implements Function0<Unit> {
    public final int kind;
    public final AppUpdateChecker checker;

    public CancelDownloadAction(AppUpdateChecker checker, int kind) {
        this.kind = kind;
        this.checker = checker;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0:
                Job job = checker.getUpdateJob();
                // A null job means nothing is downloading; the toast is shown either way.
                if (job != null) {
                    job.cancel((java.util.concurrent.CancellationException) null);
                }
                DialogHelper.INSTANCE.showToast(checker.getRootLayout(), checker.getContext(), "下载已取消", 2000L, ToastType.INFO);
                break;
            default:
                checker.setPendingUpdate(null);
                DialogHelper.INSTANCE.showToast(checker.getRootLayout(), checker.getContext(), "已取消更新", 2000L, ToastType.INFO);
                break;
        }
        return Unit.INSTANCE;
    }
}
