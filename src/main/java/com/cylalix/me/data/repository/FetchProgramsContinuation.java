/*
 * Resumes TvRepository.fetchPrograms. The two longs, two ints, cursor, programsData and response
 * hold the method's locals while it is suspended. invokeSuspend stores the incoming value, flags a
 * resumption in label and re-enters the method. It returns the suspension marker as is and wraps
 * any finished value in Result.
 */
package com.cylalix.me.data.repository;

import com.cylalix.me.data.model.ProgramsData;
import com.cylalix.me.data.remote.ApiResponse;

import m3.Result;

import r3.CoroutineSingletons;

import s3.ContinuationImpl;

import t4.ProgramCursor;

// Continuation state for TvRepository.fetchPrograms; the fields below hold
// locals saved across suspension points.
public final class FetchProgramsContinuation extends ContinuationImpl {
    public long firstLong;

    public long secondLong;

    /**
     * Keeps the ProgramCursor local alive across a suspension point.
     */
    public ProgramCursor cursor;

    public ProgramsData programsData;

    public ApiResponse response;

    public int firstInt;

    public int secondInt;

    public Object result;

    public int label;

    public final TvRepository repository;

    public FetchProgramsContinuation(final TvRepository repository,
            final ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.result = input;
        // The sign bit marks re-entry; the lower bits keep the state the method continues from.
        this.label |= Integer.MIN_VALUE;
        Object obj = repository.fetchPrograms(this);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return new Result(obj);
    }
}
