/*
 * Holds one shared ProgressHolder built from five empty values and false.
 */
package app.ui.common;

import collections.EmptyValue;

public abstract class DefaultSpecs {

  public static final ProgressHolder defaultInstance =
      new ProgressHolder(EmptyValue.INSTANCE, EmptyValue.INSTANCE, EmptyValue.INSTANCE, EmptyValue.INSTANCE, EmptyValue.INSTANCE, false);
}
