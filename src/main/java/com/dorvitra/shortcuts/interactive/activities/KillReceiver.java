/*
 * Handles the drop broadcast for OptionActivity. It first closes the activity with no exit
 * animation, then compares the event's raw coordinates with the target views to pick exactly one
 * action: open settings, start the kill service, hide the app, or save the circle position.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;

class KillReceiver extends BroadcastReceiver { 
	final OptionActivity activity;
	KillReceiver(OptionActivity optionActivity) {
		activity = optionActivity;
	}
	@Override 
	public void onReceive(Context context, Intent intent) { 
		activity.finish();
		activity.overridePendingTransition(0, 0);
		MotionEvent event = intent.getParcelableExtra("event");
		int paramX = intent.getIntExtra("paramX", -1);
		int paramY = intent.getIntExtra("paramY", -1);
		// Top band: the drop is above the top view's height plus circleHeight. Left of
		// topRightView's x opens settings; anything else starts the kill service.
		if ((activity.topLeftView.getHeight() + activity.circleHeight) > event.getRawY()) {
			if (event.getRawX() < activity.topRightView.getX()) {
				// open settings
				Intent restoreIntent = new Intent("restorePosition");
				ToolboxApplication.appContext.sendBroadcast(restoreIntent);
				Intent i = new Intent(ToolboxApplication.appContext,
						SettingsTabsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ToolboxApplication.appContext.startActivity(i);
			} else {
				Utils.startKillService();
			}
		} else if (activity.bottomView.getTop() < event.getRawY() + activity.circleHeight) {
			Utils.setAppHiddenState(true,true);
		} else {
			// Any other drop keeps the circle where it landed. Missing paramX or paramY extras
			// arrive as -1.
			Utils.saveCirclePosition(paramX, paramY); 
		}
	}
};
