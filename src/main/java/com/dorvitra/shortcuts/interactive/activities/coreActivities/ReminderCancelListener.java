/*
 * Negative-button handler for the reminder dialog. It finishes ReminderActivity and leaves the
 * stored reminder unchanged.
 */
package com.dorvitra.shortcuts.interactive.activities.coreActivities;

import android.content.DialogInterface;

class ReminderCancelListener implements DialogInterface.OnClickListener {
	final ReminderActivity activity;
	
	ReminderCancelListener(ReminderActivity reminderActivity) {
		activity = reminderActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
