/*
 * Resumes TvRepository.fetchVodList. categoryId, page and response keep the method's locals across
 * suspensions. invokeSuspend saves the resumed value, flags re-entry in label and calls
 * fetchVodList again with this object, wrapping a finished value in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import java.io.Serializable;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchVodList.
public final class FetchVodListContinuation extends ContinuationImpl {
    public String categoryId;

    public Integer page;

    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchVodListContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The sign bit separates a resumed call from a fresh one; the lower bits keep the state
        // number.
        this.label |= Integer.MIN_VALUE;
        // Both arguments are null here; categoryId and page are kept in the fields above across suspension.
        Serializable serializable = repository.fetchVodList(null, null, this);
        // The suspension marker returns unwrapped so the caller keeps waiting.
        if (serializable == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return serializable;
        }
        return new Result(serializable);
    }
}
