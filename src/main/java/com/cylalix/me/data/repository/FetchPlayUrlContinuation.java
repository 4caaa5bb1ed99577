/*
 * Resumes TvRepository.fetchPlayUrl. id and response keep the method's locals between suspensions.
 * invokeSuspend stores the resumed value, marks re-entry in label and calls fetchPlayUrl again,
 * wrapping a finished value in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiResponse;

import java.io.Serializable;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchPlayUrl.
public final class FetchPlayUrlContinuation extends ContinuationImpl {
    public String id;

    public ApiResponse response;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchPlayUrlContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // Setting the sign bit tells the re-entered call that this is a resumption; the lower bits
        // still carry the state number it continues from.
        this.label |= Integer.MIN_VALUE;
        // id is passed as null here; the id field keeps the value.
        Serializable serializable = repository.fetchPlayUrl(null, this);
        // The suspension marker must pass through unwrapped, or the caller would treat it as a
        // finished result.
        if (serializable == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return serializable;
        }
        return new Result(serializable);
    }
}
