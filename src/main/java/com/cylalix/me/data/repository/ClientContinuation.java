/*
 * Resumes TvRepository.restoreSession. invokeSuspend stores the incoming value, marks the call as
 * a resumption and re-enters restoreSession with this object, then returns its value unwrapped.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.remote.ApiClient;

import q3.Continuation;

// Continuation state for TvRepository.restoreSession.
public final class ClientContinuation extends s3.ContinuationImpl {
    /**
     * Holds the ApiClient local across a suspension point.
     */
    public ApiClient client;
    public Object result;
    public int label;
    public final TvRepository repository;

    public ClientContinuation(final TvRepository repository,
            final Continuation completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        this.label |= Integer.MIN_VALUE;
        return repository.restoreSession(this);
    }
}
