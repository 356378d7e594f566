/*
 * Stand-in for the colour picker library net.margaritov.preference.colorpicker, which no registry
 * serves: the listener that the picker hands the chosen colour to.
 */
package net.margaritov.preference.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
