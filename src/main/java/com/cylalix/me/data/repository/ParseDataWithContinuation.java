/*
 * Resumes TvRepository.parseDataWith. invokeSuspend stores the resumed value, sets label's sign
 * bit to mark re-entry and calls the method again with two null arguments, returning its value
 * unwrapped.
 */
package com.cylalix.me.data.repository;

import s3.ContinuationImpl;

// Continuation state for TvRepository.parseDataWith.
public final class ParseDataWithContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final TvRepository repository;

    public ParseDataWithContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return repository.parseDataWith(null, null, this);
    }
}
