/*
 * Resumes TvRepository.checkSessionValid. flag holds a boolean local across suspensions.
 * invokeSuspend stores the incoming value, sets label's sign bit to mark re-entry and returns the
 * method's value unwrapped.
 */
package com.cylalix.me.data.repository;

import s3.ContinuationImpl;

// Continuation state for TvRepository.checkSessionValid.
public final class FlagContinuation extends ContinuationImpl {
    public boolean flag;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FlagContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The lower bits of label still hold the state to continue from.
        this.label |= Integer.MIN_VALUE;
        return repository.checkSessionValid(this);
    }
}
