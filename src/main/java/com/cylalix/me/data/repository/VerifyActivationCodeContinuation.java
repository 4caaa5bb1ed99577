/*
 * Resumes TvRepository.verifyActivationCode. response keeps the method's ApiResponse local across
 * suspensions. invokeSuspend stores the resumed value, flags re-entry in label and re-invokes the
 * method with a null first argument.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.verifyActivationCode.
public final class VerifyActivationCodeContinuation extends ContinuationImpl {
    public ApiResponse response;
    public Object result;
    public int label;
    public final TvRepository repository;

    public VerifyActivationCodeContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The sign bit marks resumption; the lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        Object obj = repository.verifyActivationCode(null, this);
        // The suspension marker returns unwrapped; a finished value is wrapped in Result.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
