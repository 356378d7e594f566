/*
 * Shows a dialog whose text field holds the stored reminder. The save, cancel and back-key
 * listeners each finish this activity; save first writes the field's text back to the reminder
 * pref.
 */
package com.dorvitra.shortcuts.interactive.activities.coreActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.Utils.Utils;

public class ReminderActivity extends Activity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		final EditText input = new EditText(this);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.reminder_reminder_title));
		alertDialogBuilder.setView(input);
		
		// Prefills the field with the saved reminder so editing starts from the current text.
		input.setText(Utils.getStringPref("reminder"));
	
		alertDialogBuilder.setPositiveButton(getString(R.string.reminder_save_button), new ReminderSaveListener(this, input));
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new ReminderCancelListener(this));
		
		AlertDialog dialog = alertDialogBuilder.create();		
		// Makes the back key end the activity as well, instead of only dismissing the dialog and
		// leaving an empty activity behind.
		dialog.setOnKeyListener(new ReminderKeyListener(this));	
		input.requestFocus();
		dialog.show();
	}

	
    @Override
    protected void onPause() {
    	super.onPause();
    }
}
