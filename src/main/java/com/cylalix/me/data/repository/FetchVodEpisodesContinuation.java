/*
 * Resumes TvRepository.fetchVodEpisodes. id, page and response hold the method's locals between
 * suspensions. invokeSuspend stores the incoming value, flags re-entry in label and calls the
 * method again, returning the suspension marker as is or wrapping a finished value in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import java.io.Serializable;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchVodEpisodes.
public final class FetchVodEpisodesContinuation extends ContinuationImpl {
    public String id;

    public ApiResponse response;

    public int page;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchVodEpisodesContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // Setting the sign bit marks this call as a resumption, while the lower bits still hold
        // the state to continue from.
        this.label |= Integer.MIN_VALUE;
        // null and 0 are passed for id and page; the fields above hold the saved values.
        Serializable serializable = repository.fetchVodEpisodes(null, 0, this);
        // Only a completed value gets wrapped.
        if (serializable == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return serializable;
        }
        return new Result(serializable);
    }
}
