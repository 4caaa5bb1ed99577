/*
 * Zero-argument function type returning an Object; ProviderThunk implements it, choosing by kind.
 */
package app.compose.functions;

import core.SuspendAction;

public interface Supplier0 extends SuspendAction {

  Object invoke();
}
