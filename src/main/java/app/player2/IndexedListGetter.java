/*
 * Looks up an element of the held list at a numeric index and returns null, for use as a
 * one-argument function; the mode fixed at construction selects the branch that invoke takes.
 */
package app.player2;

import app.compose.functions.Function1;

import java.util.List;

public final class IndexedListGetter implements Function1 {
    public final int mode;
    public final List items;

    public IndexedListGetter(List items, int mode) {
        this.mode = mode;
        this.items = items;
    }

    @Override
    public final Object invoke(Object index) {
        switch (this.mode) {
            case 0:
                // The index arrives boxed and is read through Number.intValue, so a Long or Double
                // is truncated to an int. A non-Number throws ClassCastException, and an index
                // outside the list throws from get.
                int intValue = ((Number) index).intValue();
                items.get(intValue);
                return null;
            case 1:
                int intValue2 = ((Number) index).intValue();
                items.get(intValue2);
                return null;
            case 2:
                int intValue3 = ((Number) index).intValue();
                items.get(intValue3);
                return null;
            case 3:
                int intValue4 = ((Number) index).intValue();
                items.get(intValue4);
                return null;
            case 4:
                int intValue5 = ((Number) index).intValue();
                items.get(intValue5);
                return null;
            default:
                int intValue6 = ((Number) index).intValue();
                items.get(intValue6);
                return null;
        }
    }
}
