/*
 * Comparator with two modes chosen by sortMode. Mode 0 orders strings by the value i4.u.E0 gives
 * against the reference string. Any other mode orders ResolveInfo entries by label, using
 * reference as a Context.
 */
package app.player2;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SortingComparator implements Comparator {
    public final Object reference;

    public SortingComparator(Object reference, int sortMode) {
        this.sortMode = sortMode;
        this.reference = reference;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (sortMode) {
            case 0:
                // The operands are swapped, so larger E0 results sort first.
                return ComparisonsKt.compareValues(i4.u.E0((String) obj2, (String) this.reference, false), i4.u.E0((String) obj, (String) this.reference, false));
            default:
                return ComparisonsKt.compareValues(((ResolveInfo) obj).loadLabel(((Context) this.reference).getPackageManager()).toString(), ((ResolveInfo) obj2).loadLabel(((Context) this.reference).getPackageManager()).toString());
        }
    }

    public final int sortMode;
}
