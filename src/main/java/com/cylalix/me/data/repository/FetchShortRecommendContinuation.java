/*
 * Resumes TvRepository.fetchShortRecommend. page and response hold the method's locals across
 * suspensions. invokeSuspend stores the resumed value, flags re-entry in label and calls the
 * method again with this object, wrapping a completed value in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchShortRecommend.
public final class FetchShortRecommendContinuation extends ContinuationImpl {
    public Integer page;

    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchShortRecommendContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        this.label |= Integer.MIN_VALUE;
        // Passes null for the page; the page field above keeps the value across suspension.
        Object obj = repository.fetchShortRecommend(null, this);
        // The suspension marker is returned unwrapped so the coroutine stays suspended; any other
        // value is final.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
