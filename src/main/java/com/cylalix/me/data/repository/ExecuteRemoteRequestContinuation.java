/*
 * Carries executeRemoteRequest's request, params, index and stage across suspensions.
 * invokeSuspend saves the resumed value and marks the call as a resumption. It then re-enters
 * executeRemoteRequest with null arguments, so the saved fields have to supply the inputs.
 */
package com.cylalix.me.data.repository;

import java.util.Map;

import s3.ContinuationImpl;

// Continuation state for TvRepository.executeRemoteRequest.
public final class ExecuteRemoteRequestContinuation extends ContinuationImpl {
    public a4.e_2 request;

    public Object result;

    public Map params;

    public int index;

    public int stage = 0;

    // Value handed in on resumption.
    public Object value;

    public int label;

    public final TvRepository repository;

    public ExecuteRemoteRequestContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.value = input;
        // The sign bit flags a resumption, while the lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return repository.executeRemoteRequest(null, null, this);
    }
}
