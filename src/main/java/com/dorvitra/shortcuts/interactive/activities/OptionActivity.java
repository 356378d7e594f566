/*
 * Shows three target views and keeps a set of shared fields that its two receivers read:
 * circleHeight, the views and handler. Highlight broadcasts post HighlightRunnable on handler to
 * mark the target under the finger as pressed. Kill broadcasts finish the activity and act on the
 * drop point. Both receivers are registered in onCreate, after the views are found, and
 * unregistered in onDestroy.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dorvitra.shortcuts.interactive.R;

public class OptionActivity extends Activity{
	
	int circleHeight;
	Handler handler = new Handler();
	View topLeftView ;
	View topRightView ;
	View bottomView ;
	
	public static final String className = OptionActivity.class.getName();
	private BroadcastReceiver highlightReceiver = new HighlightReceiver(this);
	private BroadcastReceiver killReceiver = new KillReceiver(this);
	
    @Override
    protected void onCreate(Bundle bundle) { 
    	super.onCreate(bundle);
    	setContentView(R.layout.option_view_layout);        
        
        // Without the extra this is -1, which makes the top band in both hit tests one pixel
        // shorter.
        circleHeight = getIntent().getIntExtra("circleHeight", -1);
        
        topLeftView= findViewById(R.id.option_left);
        topRightView= findViewById(R.id.option_right);
        bottomView = findViewById(R.id.option_bottom);
        
        // Registered only after the view fields are set, because both receivers dereference them.
        IntentFilter killFilter = new IntentFilter("killFilter");
        registerReceiver(killReceiver, killFilter);
        IntentFilter highlightFilter = new IntentFilter("highlightFilter");
        registerReceiver(highlightReceiver, highlightFilter);
    }
    	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(killReceiver);
    	unregisterReceiver(highlightReceiver);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Removes the enter transition so the targets appear at once.
		overridePendingTransition(0, 0);
	}
    
 	/**
 	 * Repeats KillReceiver's top-band test to show which top target a drop would hit. The bottom
 	 * test here leaves out circleHeight, so the bottom highlight starts lower than the bottom drop
 	 * band. For example, with bottomView top 1000 and circleHeight 100, a rawY of 950 triggers the
 	 * drop action but no highlight.
 	 */
 	public class HighlightRunnable implements Runnable {
		private MotionEvent event;

		public HighlightRunnable(MotionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (bottomView.getTop() < event.getRawY()) {
				bottomView.setPressed(true);
			} else {
				bottomView.setPressed(false);
			}
			
			if ((topLeftView.getHeight() + circleHeight) > event.getRawY()) {
				if (event.getRawX() < topRightView.getX()) {
					topLeftView.setPressed(true);
					topRightView.setPressed(false);
				} else {
					topLeftView.setPressed(false);
					topRightView.setPressed(true);
				}
			} else {
				topLeftView.setPressed(false);
				topRightView.setPressed(false);
			}
		}
	};
}
