/*
 * Resumes TvRepository.fetchUserName. invokeSuspend saves the incoming value, sets label's sign
 * bit to mark re-entry and returns whatever the method yields, unwrapped.
 */
package com.cylalix.me.data.repository;

import s3.ContinuationImpl;

// Continuation state for TvRepository.fetchUserName.
public final class FetchUserNameContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchUserNameContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The lower bits of label still select the state to continue from.
        this.label |= Integer.MIN_VALUE;
        return repository.fetchUserName(this);
    }
}
