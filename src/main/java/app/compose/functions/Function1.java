/*
 * One-argument function type over untyped Objects, extending SuspendAction.
 */
package app.compose.functions;

import core.SuspendAction;

public interface Function1 extends SuspendAction {

  Object invoke(Object obj);
}
