/*
 * Four-argument function type over untyped Objects, extending SuspendAction.
 */
package app.compose.functions;

import core.SuspendAction;

public interface Function4 extends SuspendAction {

  Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
