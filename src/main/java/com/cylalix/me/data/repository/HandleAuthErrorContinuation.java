/*
 * Resumes TvRepository.handleAuthError. invokeSuspend records the resumed value, flags re-entry by
 * setting label's sign bit and calls the method again with 0 as its first argument, returning the
 * result unwrapped.
 */
package com.cylalix.me.data.repository;

import s3.ContinuationImpl;

// Continuation state for TvRepository.handleAuthError.
public final class HandleAuthErrorContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final TvRepository repository;

    public HandleAuthErrorContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.handleAuthError(0, this);
    }
}
