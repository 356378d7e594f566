/*
 * Dialog key handler. On the back key it finishes ReminderActivity and consumes the event; every
 * other key returns false so the dialog handles it as usual.
 */
package com.dorvitra.shortcuts.interactive.activities.coreActivities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ReminderKeyListener implements DialogInterface.OnKeyListener {
	final ReminderActivity activity;
	
	ReminderKeyListener(ReminderActivity reminderActivity) {
		activity = reminderActivity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			return true;
		}
		return false;
	}
}
