/*
 * Resumes TvRepository.fetchCategories. invokeSuspend keeps the incoming value in result, flags
 * label as a resumption and re-enters the method, while response holds its ApiResponse local
 * between suspensions.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchCategories.
public final class FetchCategoriesContinuation extends ContinuationImpl {
    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchCategoriesContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        this.label |= Integer.MIN_VALUE;
        Object obj = repository.fetchCategories(this);
        // Only a finished value is wrapped in Result; the suspension marker returns unwrapped so
        // the coroutine stays parked.
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
