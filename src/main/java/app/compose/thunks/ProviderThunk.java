/*
 * A zero-argument provider whose invoke returns a value chosen by kind, which is fixed at
 * construction. Kinds 0 to 15 forward to existing factories. Other kinds build objects inline: a
 * reflective input-method helper, an HTTP client, a value action or a serial descriptor. The rest
 * return null, Unit or shared singletons, and two kinds throw IllegalStateException about a
 * missing CompositionLocal. Each call to invoke recomputes its result, so object-building kinds
 * return a new instance every time.
 */
package app.compose.thunks;

import android.view.inputmethod.InputMethodManager;

import androidx.compose.animation.core.TransitionKt;
import androidx.compose.foundation.content.internal.ReceiveContentConfigurationKt;
import androidx.compose.foundation.contextmenu.ContextMenuAreaKt;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProviderKt;
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviors_androidKt;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.foundation.text.selection.SelectionRegistrarKt;
import androidx.compose.foundation.text.selection.TextSelectionColorsKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.retain.LocalRetainedValuesStoreKt;
import androidx.compose.runtime.retain.ManagedRetainedValuesStoreKt;
import androidx.compose.runtime.retain.RetainedValuesStoreRegistryKt;
import androidx.compose.runtime.tooling.CompositionErrorContextKt;
import androidx.compose.runtime.tooling.InspectionTablesKt;
import androidx.compose.ui.text.SpanStyleKt;

import app.compose.functions.Supplier0;

import app.ui2.NoOpUpdateContext;
import app.ui2.ReflectiveUpdateContext;
import app.ui2.UpdateContext;

import locals.RootLayoutCallback;

import java.lang.reflect.Field;
import java.util.List;

import core.Unit;

import collections.CollectionsHelper;

import okhttp3.OkHttpClient;

import app.model.descriptor.SchemaDescriptor;
import app.model.descriptor.SerialDescriptorBuilder;
import app.model.descriptor.SerialDescriptorImpl;
import descriptors.StructureKind;

import text.StringUtils;

import app.home.ui.HomeDesktopScreen;

import serializers.ConstructorMarker;
import serializers.ValueAction;
import serializers.ValueSource;

import kinds.KindSingletonA;
import kinds.KindSingletonB;
import kinds.KindSingletonC;

public final class ProviderThunk implements Supplier0 {

  /**
   * Kinds 0 to 28 each have a case; any other value returns KindSingletonC.
   */
  public final int kind;

  public ProviderThunk(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    int currentKind = this.kind;
    // Fetched once so that the Unit-returning kinds and the code after the switch share it.
    Unit unit = Unit.INSTANCE;
    switch (currentKind) {
      // Kinds 0 to 15 return the factory result unchanged.
      case 0:
        return ThemeValues.INSTANCE.getDefaultDimensions();
      case 1:
        return TransitionKt.a();
      case 2:
        return ReceiveContentConfigurationKt.a();
      case 3:
        return ContextMenuAreaKt.a();
      case 4:
        return TextContextMenuProviderKt.a();
      case 5:
        return TextContextMenuProviderKt.b();
      case 6:
        return PlatformSelectionBehaviors_androidKt.a();
      case 7:
        return SelectionContainerKt.e();
      case 8:
        return SelectionRegistrarKt.a();
      case 9:
        return TextSelectionColorsKt.a();
      case 10:
        return LocalRetainedValuesStoreKt.b();
      case 11:
        return ManagedRetainedValuesStoreKt.a();
      case 12:
        return RetainedValuesStoreRegistryKt.a();
      case 13:
        return CompositionErrorContextKt.a();
      case 14:
        return InspectionTablesKt.a();
      case 15:
        return SpanStyleKt.a();
      case 16:
        // Reads hidden InputMethodManager fields; falls back to a no-op when they are missing.
        UpdateContext updateContext;
        // Each field is made accessible right after lookup; if any of the three lookups fails, no
        // ReflectiveUpdateContext is built. Only NoSuchFieldException is caught, so other
        // reflection errors propagate.
        try {
          Field servedViewField = InputMethodManager.class.getDeclaredField("mServedView");
          servedViewField.setAccessible(true);
          Field nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
          nextServedViewField.setAccessible(true);
          Field handlerField = InputMethodManager.class.getDeclaredField("mH");
          handlerField.setAccessible(true);
          // The constructor takes the handler first, then the served and next-served views, which
          // is not the order of lookup.
          updateContext =
              new ReflectiveUpdateContext(handlerField, servedViewField, nextServedViewField);
        } catch (NoSuchFieldException unused) {
          updateContext = NoOpUpdateContext.INSTANCE;
        }
        return updateContext;
      case 17:
        // A new client is created on every call; invocations share no instance.
        return new OkHttpClient();
      case 18:
        // Kinds 18 and 20 both yield null.
        return null;
      case 19:
        // Kinds 19 and 21 always throw, so callers get no value from them.
        throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
      case 20:
        // Reading this static field runs the initialization of RootLayoutCallback on first use;
        // null is still returned.
        ProvidableCompositionLocal providableCompositionLocal = RootLayoutCallback.LOCAL_VALUE;
        return null;
      case 21:
        throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
      case 22:
        return new ValueAction(ValueSource.DEFAULT);
      case 23:
        return unit;
      case 24:
        // Reading spanCounts runs the initialization of HomeDesktopScreen on first use; the break
        // then leads to the Unit return after the switch.
        List list = HomeDesktopScreen.spanCounts;
        break;
      case 25:
        // Builds the descriptor named "kotlin.Unit" without type parameters.
        SchemaDescriptor[] typeParameters = new SchemaDescriptor[0];
        if (StringUtils.isBlank("kotlin.Unit")) {
          throw new IllegalArgumentException("Blank serial names are prohibited");
        }
        // The guard below rejects only CLASS_KIND; any other kind, including this RECORD_KIND,
        // goes on to build the descriptor.
        StructureKind collectionKind = StructureKind.RECORD_KIND;
        if (!collectionKind.equals(StructureKind.CLASS_KIND)) {
          SerialDescriptorBuilder serialDescriptorBuilder =
              new SerialDescriptorBuilder("kotlin.Unit");
          // The element count is read from a builder with nothing added since its construction,
          // and the type parameters come from the empty array.
          return new SerialDescriptorImpl(
              "kotlin.Unit",
              collectionKind,
              serialDescriptorBuilder.elementNames.size(),
              CollectionsHelper.toList(typeParameters),
              serialDescriptorBuilder);
        }
        throw new IllegalArgumentException(
            "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
      case 26:
        // Kinds 23 and 26 both return Unit.
        return unit;
      case 27:
        // Kinds 27 and 28 and the default return shared instances rather than new objects.
        return KindSingletonA.INSTANCE;
      case 28:
        return KindSingletonB.INSTANCE;
      default:
        return KindSingletonC.INSTANCE;
    }
    // Only kind 24 reaches this line, since it is the one case that breaks instead of returning or
    // throwing.
    return unit;
  }

  /**
   * The marker argument is ignored; this constructor always fixes kind 25, the serial-descriptor
   * case.
   */
  public ProviderThunk(ConstructorMarker constructorMarker) {
    this.kind = 25;
  }
}
