/*
 * Adds two segment-matching extensions; b only delegates to a, which compares both states using
 * ==.
 */
@file:JvmName("q_2")

package androidx.compose.animation.core

public fun <T> Transition.Segment<T>.b(initialState: T, targetState: T) =
    a(initialState, targetState)

public fun <T> Transition.Segment<T>.a(initialState: T, targetState: T) =
    initialState == this.initialState && targetState == this.targetState
