/*
 * Adapts a stored block into a two-argument function that receives a Composer and a boxed change
 * flag. invoke dispatches on kind to one of five targets and passes each the stored block and
 * flags. Kind and flags are fixed at construction, so one class serves several call sites.
 */
package app.compose.thunks;

import androidx.compose.foundation.text.BasicSecureTextFieldKt;
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.compose.functions.Function2;

import core.Unit;

public final class ParamThunk implements Function2 {

  /**
   * Values 0 to 3 each pick a named target; any other value goes to the default branch.
   */
  public final int kind;
  public final Function2 block;
  /**
   * Each target receives these stored flags; only case 0 alters them first.
   */
  public final int flags;

  public ParamThunk(int flags, int kind, Function2 block) {
    this.kind = kind;
    this.block = block;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object composer, Object changedValue) {
    int currentKind = this.kind;
    Composer composer2 = (Composer) composer;
    Integer changed = (Integer) changedValue;
    switch (currentKind) {
      case 0:
        // This branch only unboxes the incoming value, which throws if it is null; the stored
        // flags drive the call.
        changed.intValue();
        // Sets bit 0 before normalizing, so flags 6 become 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
        ThemeValues.INSTANCE.TvTheme(block, composer2, updateChangedFlags);
        return Unit.INSTANCE;
      case 1:
        return BasicSecureTextFieldKt.d(
            block, flags, composer2, changed.intValue());
      case 2:
        return DefaultTextContextMenuDropdownProvider_androidKt.h(
            block, flags, composer2, changed.intValue());
      case 3:
        return SelectionContainerKt.j(
            block, flags, composer2, changed.intValue());
      default:
        // Any kind outside 0 to 3, negative values included, ends here.
        return EffectsKt.a(block, flags, composer2, changed.intValue());
    }
  }
}
