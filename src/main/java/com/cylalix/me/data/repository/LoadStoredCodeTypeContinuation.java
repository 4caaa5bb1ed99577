/*
 * Resumes TvRepository.loadStoredCodeType. invokeSuspend keeps the incoming value in result, marks
 * re-entry in label's sign bit and returns whatever loadStoredCodeType yields, without wrapping
 * it.
 */
package com.cylalix.me.data.repository;

import s3.ContinuationImpl;

// Continuation state for TvRepository.loadStoredCodeType.
public final class LoadStoredCodeTypeContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public final TvRepository repository;

    public LoadStoredCodeTypeContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The lower bits of label still select the resumed state.
        this.label |= Integer.MIN_VALUE;
        return repository.loadStoredCodeType(this);
    }
}
