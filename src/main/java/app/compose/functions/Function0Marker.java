/*
 * Marker interface for zero-argument function values that adds nothing to SuspendAction.
 */
package app.compose.functions;

import core.SuspendAction;

public interface Function0Marker extends SuspendAction {}
