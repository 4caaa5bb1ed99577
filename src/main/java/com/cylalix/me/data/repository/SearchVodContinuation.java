/*
 * Resumes TvRepository.searchVod. keyword and response hold the method's locals between
 * suspensions. invokeSuspend stores the incoming value, flags re-entry in label and calls
 * searchVod again with this object, wrapping a finished value in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import java.io.Serializable;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.searchVod.
public final class SearchVodContinuation extends ContinuationImpl {
    public String keyword;

    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public SearchVodContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The sign bit separates a resumption from a fresh call; the lower bits keep the state.
        this.label |= Integer.MIN_VALUE;
        // keyword is passed as null; the keyword field keeps the value across suspension.
        Serializable obj = repository.searchVod(null, this);
        // The suspension marker goes back unwrapped so the coroutine stays parked.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
