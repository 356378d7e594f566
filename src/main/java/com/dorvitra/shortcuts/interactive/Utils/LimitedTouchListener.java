/*
 * Consumes every touch on its view by returning true, so normal clicks never fire; when the finger
 * lifts, it opens the pro store page via Utils.openProMarket.
 */
package com.dorvitra.shortcuts.interactive.Utils;

import android.view.MotionEvent;
import android.view.View;

import com.dorvitra.shortcuts.interactive.ToolboxApplication;

public class LimitedTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Utils.openProMarket(ToolboxApplication.appContext);
        }
        
        return true;
    }
}
