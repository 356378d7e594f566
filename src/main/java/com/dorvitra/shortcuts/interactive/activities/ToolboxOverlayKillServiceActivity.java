/*
 * Stops the overlay service and the overlay, records applicationActivated as false in prefs, and
 * finishes immediately without setting any layout.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

public class ToolboxOverlayKillServiceActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolboxOverlayService.stop();
		Utils.stopOverlay();
		Utils.putBoolPref("applicationActivated", false);
		finish();
	}
}
