/*
 * Coroutine body that reports download status through a StatusCallback rather than a view. Kind 0
 * sends the connecting text and any other kind sends the downloading text, the same strings
 * DownloadProgressTextCoroutine writes to its TextView. The body finishes in one pass without
 * suspending.
 */
package app.update;

import app.compose.functions.Function2;
import app.player2.StatusCallback;

import continuation.SuspendLambda;

import coroutine.Continuation;

import core.Unit;

import intrinsics.CoroutineSingletons;

import jobs.CoroutineScope;

import util.ResultUtils;

public final class DownloadStatusTextCoroutine extends SuspendLambda implements Function2 {
    public final int kind;
    public final StatusCallback onStatus;

    public DownloadStatusTextCoroutine(StatusCallback onStatus, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.onStatus = onStatus;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                // Maps kind 0 to 0 and every other value to 1; all non-zero kinds behave alike, so
                // the copy keeps the original behaviour.
                return new DownloadStatusTextCoroutine(onStatus, completion, 0);
            default:
                return new DownloadStatusTextCoroutine(onStatus, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) completionArg;
        switch (kind) {
            default:
                // invoke always starts from a new instance made by create and returns Unit once
                // the body has run.
                DownloadStatusTextCoroutine coroutine = (DownloadStatusTextCoroutine) create((Object) scope, continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        StatusCallback onStatus = this.onStatus;
        switch (kind) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume result is rethrown before the callback runs, so onStatus
                // receives text only on success.
                ResultUtils.throwOnFailure(result);
                onStatus.invoke("正在连接...");
                return unit;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultUtils.throwOnFailure(result);
                onStatus.invoke("正在下载...");
                return unit;
        }
    }
}
