/*
 * Resumes TvRepository.fetchVodCategories. invokeSuspend stores the resumed value, flags re-entry
 * in label and calls the method again, while response holds its ApiResponse local between
 * suspensions.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchVodCategories.
public final class FetchVodCategoriesContinuation extends ContinuationImpl {
    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchVodCategoriesContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        this.label |= Integer.MIN_VALUE;
        Object obj = repository.fetchVodCategories(this);
        // The suspension marker passes straight back; a finished value is wrapped in a new Result.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
