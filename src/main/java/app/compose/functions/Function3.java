/*
 * Three-argument function type over untyped Objects, extending SuspendAction.
 */
package app.compose.functions;

import core.SuspendAction;

public interface Function3 extends SuspendAction {

  Object invoke(Object obj, Object obj2, Object obj3);
}
