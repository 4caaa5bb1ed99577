/*
 * Resumes TvRepository.fetchVodDetail. id and response keep the method's locals between
 * suspensions. invokeSuspend stores the resumed value, marks re-entry and calls fetchVodDetail
 * again, returning a finished value wrapped in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchVodDetail.
public final class FetchVodDetailContinuation extends ContinuationImpl {
    public String id;

    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchVodDetailContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The sign bit marks a resumption; the lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        // The null id is passed only on resumption; the id field carries the saved value.
        Object obj = repository.fetchVodDetail(null, this);
        // An unwrapped suspension marker tells the caller the coroutine is still waiting.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
