/*
 * Receives a broadcast carrying a touch MotionEvent under "event" and posts a HighlightRunnable
 * for it on OptionActivity's handler, so the pressed states of the target views get updated.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

class HighlightReceiver extends BroadcastReceiver {
	final OptionActivity activity;

	HighlightReceiver(OptionActivity optionActivity) {
		activity = optionActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MotionEvent event = intent.getParcelableExtra("event");
		activity.handler.post(activity.new HighlightRunnable(event));
	}
}
