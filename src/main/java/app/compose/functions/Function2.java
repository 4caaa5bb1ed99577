/*
 * Two-argument function type; ParamThunk implements it with a composer and flags.
 */
package app.compose.functions;

import core.SuspendAction;

public interface Function2 extends SuspendAction {

  Object invoke(Object obj, Object obj2);
}
