/*
 * Resumes TvRepository.fetchDesktopConfig. invokeSuspend records the resumed value, sets label's
 * sign bit to mark re-entry and calls the method again with this object, and response keeps its
 * ApiResponse local across suspensions.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchDesktopConfig.
public final class FetchDesktopConfigContinuation extends ContinuationImpl {
    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchDesktopConfigContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        this.label |= Integer.MIN_VALUE;
        Object obj = repository.fetchDesktopConfig(this);
        // If the method suspended again, its marker is returned directly; otherwise the value is
        // wrapped in a new Result.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
