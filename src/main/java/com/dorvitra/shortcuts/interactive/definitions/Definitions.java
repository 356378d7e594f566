/*
 * Holds one shared colour, white at 60 percent alpha, computed once through Utils.
 */
package com.dorvitra.shortcuts.interactive.definitions;

import com.dorvitra.shortcuts.interactive.Utils.Utils;

public class Definitions {

    public static final int whiteTint = Utils.withAlphaPercent(0xFFFFFF, 60.0F);

}
