/*
 * Holds the arguments of one PlaylistOverlay call so Compose can run it again as a Function2 of
 * composer and changed flags. Each invoke passes the stored list, column count, flags and
 * callbacks to ShortVideoComposables.PlaylistOverlay unchanged, along with the current composer
 * and flags derived from changedFlagsBase.
 */
package app.player2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
  public final List items;
  public final int columnCount;
  public final boolean enabled;
  public final Function0 onItemClick;
  public final boolean selected;
  public final Function0 onMoreClick;
  public final Function1 onRetry;
  public final int changedFlagsBase;

  public ContentLambda(
      List items,
      int columnCount,
      boolean enabled,
      Function0 onItemClick,
      boolean selected,
      Function0 onMoreClick,
      Function1 onRetry,
      int changedFlagsBase) {
    this.items = items;
    this.columnCount = columnCount;
    this.enabled = enabled;
    this.onItemClick = onItemClick;
    this.selected = selected;
    this.onMoreClick = onMoreClick;
    this.onRetry = onRetry;
    this.changedFlagsBase = changedFlagsBase;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    Composer currentComposer = (Composer) composer;
    ((Integer) changed).intValue();
    // The incoming changed value is unboxed and ignored. The flags come from changedFlagsBase with
    // bit 0 set, so a base of 0b100 goes into updateChangedFlags as 0b101.
    int changedFlags1 = RecomposeScopeImplKt.updateChangedFlags(changedFlagsBase | 1);
    ShortVideoComposables.PlaylistOverlay(
        items,
        columnCount,
        enabled,
        onItemClick,
        selected,
        onMoreClick,
        onRetry,
        currentComposer,
        changedFlags1);
    return Unit.INSTANCE;
  }
}
