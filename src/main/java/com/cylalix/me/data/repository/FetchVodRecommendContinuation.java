/*
 * Resumes TvRepository.fetchVodRecommend. page and response keep the method's locals across
 * suspensions. invokeSuspend stores the incoming value, marks re-entry in label and re-invokes the
 * method, then passes back the suspension marker or a finished value wrapped in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import java.io.Serializable;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchVodRecommend.
public final class FetchVodRecommendContinuation extends ContinuationImpl {
    public Integer page;

    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchVodRecommendContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The sign bit flags the resumption, while the lower bits keep the state the method
        // continues from.
        this.label |= Integer.MIN_VALUE;
        // The page argument is null here; the page field above keeps the value across suspension.
        Serializable serializable = repository.fetchVodRecommend(null, this);
        // A finished value is wrapped in Result, but the marker must stay bare.
        if (serializable == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return serializable;
        }
        return new Result(serializable);
    }
}
