/*
 * Builds a settings screen whose controls each load their starting state from a stored preference
 * through Utils and write it back when the user changes them. Many changes are also pushed at once
 * to ToolboxOverlayService, or followed by setAppHidden(false), restartOverlay, startOverlay or
 * startKillService. Each control's initial value is set before its listener is attached, except
 * for the transparency bar, so loading the screen does not save values or call the service. The
 * animation and vibration check boxes are fields because several listeners read both of them.
 */
package com.dorvitra.shortcuts.interactive.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.definitions.Definitions;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

import net.margaritov.preference.colorpicker.ColorPickerDialog;
import net.margaritov.preference.colorpicker.OnColorChangedListener;

public class OtherSettingsFragment extends Fragment {
	private SeekBar transparencySeekBar;
	private SeekBar sizeSeekBar;
	/**
	 * Package-visible so the anonymous listeners can read both boxes and always send the current
	 * pair of flags together.
	 */
	CheckBox animationCheckBox;
	CheckBox vibrationCheckBox;
	private CheckBox hideLandscapeCheckBox;
	private CheckBox hideOnLongPressCheckBox;
	private CheckBox showOnProguardCheckBox;
	CheckBox keepAsServiceCheckBox;
	private CheckBox lockOnScreenCheckBox;
	private LinearLayout rateLayout;
	private RadioButton activatedRadio;
	private RadioButton deactivatedRadio;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, so the returned view is not added to container here and is
		// attached once onCreateView returns it.
		View view = inflater.inflate(2130903078, container, false);

		view.findViewById(R.id.btColor).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The default passed here matches the value the reset button writes, so after a
				// reset the picker opens on the same color as when nothing was stored.
				int color = Utils.getIntPrefWithDefault(
					"toolbox_color",
					16777215
				);
				// The stored color goes through withAlphaPercent with 100 before reaching the
				// dialog, whose alpha slider is hidden on the next line, so the user picks only
				// the color part.
				color = Utils.withAlphaPercent(color, 100f);

				final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), color);
				colorPickerDialog.setAlphaSliderVisible(false);
				colorPickerDialog.setCancelable(true);
				colorPickerDialog.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						// Each pick is saved as soon as the dialog reports it, and no separate
						// confirm step follows.
						Utils.putIntPref("toolbox_color", color);
						Utils.setAppHidden(false);
					}
				});
				colorPickerDialog.show();

			}
		});

		view.findViewById(R.id.btReset).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the same default the picker above falls back to when the key is missing.
				Utils.putIntPref("toolbox_color", 16777215);
				Utils.setAppHidden(false);

			}
		});

		view.findViewById(R.id.btListColor).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the main color button but for the list color key, and the dialog
				// also shows the color value.
				int color = Utils.withAlphaPercent(
					Utils.getIntPrefWithDefault(
						"toolbox_list_color",
						Definitions.whiteTint
					),
					100f
				);

				final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), color);
				colorPickerDialog.setAlphaSliderVisible(false);
				colorPickerDialog.setCancelable(true);
				colorPickerDialog.showColorValue();
				colorPickerDialog.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						Utils.putIntPref("toolbox_list_color", color);
						Utils.setAppHidden(false);
					}
				});
				colorPickerDialog.show();

			}
		});

		view.findViewById(R.id.btListReset).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.putIntPref(
					"toolbox_list_color",
					Definitions.whiteTint
				);
				Utils.setAppHidden(false);

			}
		});

		animationCheckBox = view.findViewById(R.id.animationCheckBox);
		// setChecked runs before the listener is attached, so restoring the saved state neither
		// rewrites it nor calls the service.
		animationCheckBox.setChecked(Utils.getBoolPrefOrTrue("c_animation"));
		animationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.putBoolPref("c_animation", isChecked);

				// Reads both boxes rather than using isChecked, because the service takes both
				// flags in one call.
				ToolboxOverlayService.setEffectsEnabled(
					animationCheckBox.isChecked(),
					vibrationCheckBox.isChecked()
				);
			}
		});

		vibrationCheckBox = view.findViewById(R.id.vibrationCheckBox);
		vibrationCheckBox.setChecked(Utils.getBoolPrefOrTrue("c_vibration"));
		vibrationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.putBoolPref("c_vibration", isChecked);
				ToolboxOverlayService.setEffectsEnabled(
					animationCheckBox.isChecked(),
					vibrationCheckBox.isChecked()
				);
			}
		});

		transparencySeekBar = view.findViewById(R.id.transparencySeekBar);
		sizeSeekBar = view.findViewById(R.id.sizeSeekBar);

		// This listener is attached before the setProgress call further down, which is why it
		// skips its first callback.
		transparencySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// ignore the change caused by the initial setProgress call
			private boolean skipFirstProgress = true;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// The value is saved only when the drag ends, while onProgressChanged restyles the
				// overlay on every step.
				Utils.putIntPref("c_transparency", seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!skipFirstProgress) {
					int toolboxColor = Utils.getIntPrefWithDefault(
						"toolbox_color",
						16777215
					);

					int listColor = Utils.getIntPrefWithDefault(
						"toolbox_list_color",
						Definitions.whiteTint
					);
					toolboxColor = Utils.withAlphaPercent(toolboxColor, progress);
					// The shadow uses a fifth of the chosen percentage with integer division, for
					// example progress 40 gives 40 * 20 / 100 = 8, and progress 4 gives 0.
					int shadowColor = Utils.withAlphaPercent(
						0,
						progress * 20 / 100
					);
					Utils.withAlphaPercent(14474460, progress);

					// The list color is passed on as stored, and only the toolbox and shadow
					// colors take the new alpha.
					ToolboxOverlayService.applyStyle(toolboxColor, shadowColor, listColor, 0);
				}
				skipFirstProgress = false;

			}
		});

		// Restoring transparency triggers the listener above, and the skip flag absorbs that call.
		// The size bar is restored before its listener is attached, so it sends nothing during
		// setup.
		transparencySeekBar.setProgress(Utils.getIntPrefWithDefault("c_transparency", 40));
		sizeSeekBar.setProgress(Utils.getIntPrefWithDefault("c_size", 17));
		sizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Utils.putIntPref("c_size", seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the size argument comes from the bar, converted by percentToCircleSize. The
				// three color arguments are -999, unlike in the transparency path.
				ToolboxOverlayService.applyStyle(-999, -999, -999, Utils.percentToCircleSize(seekBar.getProgress()));
			}
		});

		hideLandscapeCheckBox = view.findViewById(R.id.hideLandscapeCheckBox);
		hideLandscapeCheckBox.setChecked(Utils.getBoolPref("c_hideLandscape", false));
		hideLandscapeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.putBoolPref("c_hideLandscape", isChecked);
				ToolboxOverlayService.setEffectsEnabled(
					animationCheckBox.isChecked(),
					vibrationCheckBox.isChecked()
				);
			}
		});

		hideOnLongPressCheckBox = view.findViewById(R.id.hideOnLongPressCheckBox);
		hideOnLongPressCheckBox.setChecked(Utils.getBoolPref("c_hideOnLongPress", false));
		hideOnLongPressCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.putBoolPref("c_hideOnLongPress", isChecked);
			}
		});

		showOnProguardCheckBox = view.findViewById(R.id.showOnProguardCheckBox);
		showOnProguardCheckBox.setChecked(Utils.getBoolPref("showOnProguard", false));
		showOnProguardCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.putBoolPref("showOnProguard", isChecked);
				// The overlay is restarted after the new value is saved, not just restyled.
				Utils.restartOverlay();
			}
		});

		activatedRadio = view.findViewById(R.id.activatedRadio);
		deactivatedRadio = view.findViewById(R.id.deactivatedRadio);
		// Exactly one radio is checked from the stored flag, and this happens before the listeners
		// exist, so opening the screen does not start the overlay or the kill service.
		if (Utils.getBoolPrefOrTrue("applicationActivated")) {
			activatedRadio.setChecked(true);
		} else {
			deactivatedRadio.setChecked(true);
		}

		// Only a change to checked does anything. The matching unchecked event is ignored.
		activatedRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.startOverlay();
				}

			}
		});

		deactivatedRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Utils.startKillService();
				}

			}
		});

		keepAsServiceCheckBox = view.findViewById(R.id.keepAsServiceCheckBox);
		keepAsServiceCheckBox.setChecked(Utils.getBoolPref("c_keep_as_service", true));
		keepAsServiceCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking does not save anything yet. The non-cancelable dialog decides whether
				// the new value is kept.
				if (!isChecked) {
					// show dialog to ask
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(2131034132));
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(getString(2131034165))
						.setCancelable(false)
						.setPositiveButton(getString(2131034152), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								keepAsServiceCheckBox.setChecked(false);
								Utils.putBoolPref("c_keep_as_service", false);
								Utils.setAppHidden(false);

								dialog.cancel();
							}
						})
						.setNegativeButton(getString(2131034135), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								keepAsServiceCheckBox.setChecked(true);
								dialog.cancel();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					Utils.putBoolPref("c_keep_as_service", true);
					Utils.setAppHidden(false);
				}

			}
		});

		lockOnScreenCheckBox = view.findViewById(R.id.lockOnScreenCheckBox);
		lockOnScreenCheckBox.setChecked(Utils.getBoolPref("lockOnScreen", false));
		lockOnScreenCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The value is saved first, then setAppHidden(false) runs for both checked and
				// unchecked.
				Utils.putBoolPref("lockOnScreen", isChecked);
				//Should perhaps be called only if the status is changed to false?
				Utils.setAppHidden(false);
			}
		});

		rateLayout = view.findViewById(R.id.rateLayout);
		rateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is recorded before the store page is opened. The application context
				// is used rather than the fragment's activity.
				Utils.putBoolPref("c_rate_clicked", true);
				Utils.openMarketPage(ToolboxApplication.appContext);
			}
		});
		return view;
	}

}
