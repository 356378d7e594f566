/*
 * Seeds the default shortcuts on first run, makes sure the overlay is running, opens the settings
 * screen in a new task and finishes, without ever setting a layout.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

public class ToolBoxOverlayShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults load once, because the flag is cleared right after loading.
		if (Utils.getBoolPrefOrTrue("appFirstTime")) {
			Utils.loadDefaultShortcuts();
			Utils.putBoolPref("appFirstTime", false);
		}
		
		// appHide defaults to true, so a missing pref also clears the flag and does a full
		// stop-and-restart of the service and overlay.
		if (Utils.getBoolPref("appHide", true)) { 
			Utils.putBoolPref("appHide", false);
			ToolboxOverlayService.stop();
			Utils.stopOverlay();
			Utils.startOverlay();
		}
		
		// Restarting the service
		Utils.startOverlay();

		// NEW_TASK is required because the activity is started from the application context.
		Intent i = new Intent(ToolboxApplication.appContext, SettingsTabsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("promoted", false);
		ToolboxApplication.appContext.startActivity(i);

		finish();
	}
}
