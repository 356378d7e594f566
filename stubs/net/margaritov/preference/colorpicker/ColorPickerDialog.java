/*
 * Stand-in for the colour picker library net.margaritov.preference.colorpicker, which no registry
 * serves: a dialog with one seek bar a channel (alpha, red, green, blue), a preview of the colour
 * and an OK button that hands the colour to the listener.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog {

    private static final int[] SHIFTS = {24, 16, 8, 0};
    private final SeekBar[] channels = new SeekBar[SHIFTS.length];
    private final View preview;
    private boolean showValue = false;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < SHIFTS.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setProgress((initialColor >>> SHIFTS[i]) & 0xFF);
            channels[i].setOnSeekBarChangeListener(update);
            layout.addView(channels[i]);
        }
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChanged(color());
                }
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        showColor();
    }

    private int color() {
        return Color.argb(channels[0].getProgress(), channels[1].getProgress(),
                channels[2].getProgress(), channels[3].getProgress());
    }

    /** Shows or hides the alpha seek bar; a hidden one keeps the initial alpha. */
    public void setAlphaSliderVisible(boolean alphaVisible) {
        channels[0].setVisibility(alphaVisible ? View.VISIBLE : View.GONE);
    }

    /** Shows the colour's value as the dialog's title. */
    public void showColorValue() {
        showValue = true;
        showColor();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void showColor() {
        preview.setBackgroundColor(color());
        if (showValue) {
            setTitle(String.format("#%08X", color()));
        }
    }
}
