/*
 * Orders PInfo objects by label, case-insensitively, and clamps the result to -1, 0 or 1.
 * Arguments that are not PInfo throw ClassCastException, and a null label throws
 * NullPointerException.
 */
package com.dorvitra.shortcuts.interactive.comparator;

import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.util.Comparator;

public class PInfoComparator implements Comparator {

    @Override
    public int compare(Object object, Object object1) {
        final PInfo pInfoA = (PInfo) object;
        final PInfo pInfoB = (PInfo) object1;
        int returnValue = 0;
        if (pInfoA.label.compareToIgnoreCase(pInfoB.label) > 0)
            returnValue = 1;
        else if (pInfoA.label.compareToIgnoreCase(pInfoB.label) < 0)
            returnValue = -1;

        return returnValue;
    }
}
