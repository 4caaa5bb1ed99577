/*
 * Saves a suspended AppUpdateChecker.checkUpdate call. url and step survive the suspension, and
 * invokeSuspend re-enters checkUpdate with this object after storing the resumed value.
 */
package app.update;

import continuation.ContinuationImpl;

public final class CheckUpdateContinuation extends ContinuationImpl {
    public Object resultValue;
    public int stateBits;
    public final AppUpdateChecker checker;
    public String url;
    public int step;

    public CheckUpdateContinuation(AppUpdateChecker checker, ContinuationImpl completion) {
        super(completion);
        this.checker = checker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // Flags the resumed call so the check resumes where it suspended.
        this.stateBits |= Integer.MIN_VALUE;
        // checkUpdate is static, so the checker is passed in explicitly.
        return AppUpdateChecker.checkUpdate(this.checker, this);
    }
}
