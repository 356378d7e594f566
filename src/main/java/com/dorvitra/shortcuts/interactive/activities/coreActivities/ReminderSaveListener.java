/*
 * Positive-button handler for the reminder dialog. It overwrites the reminder pref with the
 * field's current text, which may be empty, and then finishes ReminderActivity.
 */
package com.dorvitra.shortcuts.interactive.activities.coreActivities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dorvitra.shortcuts.interactive.Utils.Utils;

class ReminderSaveListener implements DialogInterface.OnClickListener {
	final ReminderActivity activity;
	final EditText textField;
	
	ReminderSaveListener(ReminderActivity reminderActivity, EditText input) {
		activity = reminderActivity;
		textField = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Utils.putStringPref("reminder", textField.getText().toString());
		activity.finish();
	}
}
