/*
 * ErrorAction subtype that only stores a one-argument Function1 delegate.
 */
package app.ui.common;

import app.compose.functions.Function1;

public final class DelegatingSpec extends ErrorAction {

  public final Function1 delegate;

  public DelegatingSpec(Function1 function1) {
    this.delegate = function1;
  }
}
