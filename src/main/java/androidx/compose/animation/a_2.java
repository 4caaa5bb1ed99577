/*
 * Static helpers, each wrapping a short run of Compose calls or arithmetic. They write node
 * properties through Updater, take one hash-combining step on a running total, build strings,
 * record inspector properties, and create an exception after a delegate call. The methods share no
 * state and none calls another, so each can be changed alone. Several of them take the caller's
 * StringBuilder and mutate it.
 */
package androidx.compose.animation;

import app.compose.functions.Function2;

import androidx.compose.foundation.text.selection.BaseTextPreparedSelection;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.collection.MutableVector;
import androidx.compose.runtime.snapshots.SnapshotStateMapKt;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.internal.InlineClassHelperKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntOffset;

import kotlin.KotlinNothingValueException;

public abstract class a_2 {

  /**
   * The measure policy is written through the first Composer and the resolved locals through the
   * second, each with the setter taken from companion.
   */
  public static void A(ComposeUiNode.Companion companion, Composer $this$updateSet, MeasurePolicy measurePolicy, Composer $this$updateSet2, CompositionLocalMap compositionLocalMap) {
    Updater.set_impl_2($this$updateSet, measurePolicy, companion.getSetMeasurePolicy());
    Updater.set_impl_2($this$updateSet2, compositionLocalMap, companion.getSetResolvedCompositionLocals());
  }

  /**
   * Computes (a*b + c)*d; for example a=2, b=3, c=1, d=4 gives 28.
   */
  public static float B(float a, float b, float c, float d) {
    return (a * b + c) * d;
  }

  /**
   * This is the same hash-combining step as b, c and d below: it adds the Dp hash of a to the
   * running total b, then multiplies by c.
   */
  public static int C(float a, int b, int c) {
    return (b + Dp.hashCode_impl(a)) * c;
  }

  /**
   * A null prefix makes the StringBuilder constructor throw NullPointerException, unlike q, which
   * turns null into the text "null".
   */
  public static String D(String prefix, String suffix) {
    return new StringBuilder(prefix).append(suffix).toString();
  }

  /**
   * Scales the distance of a from b by c and then offsets it by d; for example a=5, b=1, c=0.5,
   * d=2 gives 4.
   */
  public static float a(float a, float b, float c, float d) {
    return (a - b) * c + d;
  }

  /**
   * Hashes the raw bits, so 0.0f and -0.0f give different results, while every NaN gives the same
   * one.
   */
  public static int b(float a, int b, int c) {
    return (b + Float.floatToIntBits(a)) * c;
  }

  /**
   * A null value throws NullPointerException from hashCode.
   */
  public static int c(int i, int i2, String value) {
    return (i + value.hashCode()) * i2;
  }

  public static int d(long color, int b, int i) {
    return (b + Color.hashCode_impl(color)) * i;
  }

  /**
   * Clearing the cached X is a side effect that runs before the text length is read.
   */
  public static int e(BaseTextPreparedSelection $this$resetSelection) {
    $this$resetSelection.getState().resetCachedX();
    return $this$resetSelection.getText$foundation().length();
  }

  /**
   * Returns the kind-set bitmask stored on the head of the layout node's node chain.
   */
  public static int f(LayoutNode layoutNode) {
    return layoutNode.getNodes$ui().getHead$ui().getAggregateChildKindSet$ui();
  }

  /**
   * Handles the motion frame of reference first, then shifts the offset by the placeable's apparent-to-real
   * offset.
   */
  public static long g(Placeable.PlacementScope $this$placeWithMotionOffset, Placeable $this$place_qkQi6aY, Placeable placeable, long offset) {
    $this$placeWithMotionOffset.handleMotionFrameOfReferencePlacement($this$place_qkQi6aY);
    // Adds the apparent-to-real offset of placeable, which may be a different object from the one
    // handed to the motion handler, to the packed IntOffset.
    return IntOffset.plus_qkQi6aY(offset, Placeable._access$getApparentToRealOffset_nOcc_ac(placeable));
  }

  /**
   * The returned modifier setter is not invoked here; the caller applies it.
   */
  public static Function2 h(ComposeUiNode.Companion $this$setModifier, Composer composer, Integer num, Composer $this$setModifier2) {
    Updater.init_impl_2(composer, num, $this$setModifier.getSetCompositeKeyHash());
    Updater.reconcile_impl($this$setModifier2, $this$setModifier.getApplyOnDeactivatedNodeAssertion());
    return $this$setModifier.getSetModifier();
  }

  /**
   * Always allocates a new requester, stores it as the remembered value and returns that same
   * instance.
   */
  public static FocusRequester i(Composer composer) {
    FocusRequester focusRequester = new FocusRequester();
    composer.updateRememberedValue(focusRequester);
    return focusRequester;
  }

  /**
   * Stores name with the boxed Dp, then returns the inspector's own property sequence, which need
   * not be the one just written.
   */
  public static ValueElementSequence j(float value, ValueElementSequence valueElementSequence, String name, InspectorInfo inspectorInfo) {
    valueElementSequence.set(name, Dp.box_impl(value));
    return inspectorInfo.getProperties();
  }

  public static ValueElementSequence k(boolean value, ValueElementSequence valueElementSequence, String name, InspectorInfo inspectorInfo) {
    valueElementSequence.set(name, value);
    return inspectorInfo.getProperties();
  }

  /**
   * Counts from the end: with size 5, i=1 removes index 4 and i=2 removes index 3.
   */
  public static Object l(MutableVector vector, int i) {
    return vector.removeAt(vector.getSize() - i);
  }

  /**
   * For example m(3, "a", "b") gives "a3b".
   */
  public static String m(int value, String prefix, String suffix) {
    return new StringBuilder(prefix).append(value).append(suffix).toString();
  }

  /**
   * The char suffix is appended as a character, not as its numeric code.
   */
  public static String n(String prefix, int value, char suffix) {
    return new StringBuilder(prefix).append(value).append(suffix).toString();
  }

  /**
   * For example o("r", 2, "/", 5) gives "r2/5".
   */
  public static String o(String prefix, int value, String separator, int step) {
    return new StringBuilder(prefix).append(value).append(separator).append(step).toString();
  }

  public static String p(String prefix, long value) {
    return new StringBuilder(prefix).append(value).toString();
  }

  public static String q(String prefix, String suffix) {
    return prefix + suffix;
  }

  public static String r(String first, String second, String third) {
    return new StringBuilder(first).append(second).append(third).toString();
  }

  /**
   * The caller's builder keeps the appended text after the call returns.
   */
  public static String s(StringBuilder builder, float value, char suffix) {
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }

  public static String t(StringBuilder builder, String value, char suffix) {
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }

  public static String u(StringBuilder builder, boolean value, char suffix) {
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }

  /**
   * The exception is only built if unsupported() returns, so a caller can write throw v().
   */
  public static KotlinNothingValueException v() {
    SnapshotStateMapKt.unsupported();
    return new KotlinNothingValueException();
  }

  /**
   * Same pattern as v: the message goes to the helper first, and the exception is built only if
   * that call returns.
   */
  public static KotlinNothingValueException w(String message) {
    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck(message);
    return new KotlinNothingValueException();
  }

  /**
   * Returns nothing; the text Dp.toString_impl gives for the value goes straight into the caller's
   * builder.
   */
  public static void x(float value, StringBuilder builder, String suffix) {
    builder.append(Dp.toString_impl(value));
    builder.append(suffix);
  }

  public static void y(long color, StringBuilder builder, String suffix) {
    builder.append(Color.toString_impl(color));
    builder.append(suffix);
  }

  /**
   * Restores the canvas before setting the draw context size.
   */
  public static void z(DrawContext drawContext, long size) {
    drawContext.getCanvas().restore();
    drawContext.setSize_uvyYCjk(size);
  }
}
