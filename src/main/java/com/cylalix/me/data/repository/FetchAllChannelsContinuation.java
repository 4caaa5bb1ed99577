/*
 * Resumes TvRepository.fetchAllChannels. invokeSuspend stores the incoming value, marks the call
 * as a resumption and re-enters the method with this object, while response keeps the ApiResponse
 * local between suspensions.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchAllChannels.
public final class FetchAllChannelsContinuation extends ContinuationImpl {
    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchAllChannelsContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        this.label |= Integer.MIN_VALUE;
        Object obj = repository.fetchAllChannels(this);
        // The suspension marker goes back as is so the caller keeps waiting; a finished value is
        // wrapped in a new Result.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
