/*
 * Hosts a view in its own overlay window, with the layout's contents and the reactions to gestures
 * supplied by a subclass. The constructor inflates the layout, sets up gesture detection and
 * builds the window params at the saved position for the current orientation. It then calls
 * setupViews and only after that adds the view to the window manager, so subclass setup runs
 * before the window exists. onTouchEvent stores the touch coordinates in the shared protected
 * fields, then passes each event to the subclass hooks and to the gesture detector, which turns it
 * into tap and long press calls. The public final methods only forward to abstract hooks.
 */
package com.dorvitra.shortcuts.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.Utils.Utils;

/**
 * A view in its own system overlay window. It turns touches into down, move, up, tap and long
 * press calls for the subclass, and keeps the window at the position saved for the orientation.
 */
public abstract class OverlayView extends LinearLayout {

    /**
     * Window settings shared with the subclass. Gravity is top-left, so x and y are the window's
     * offset from the screen's top-left corner. Changes take effect only through updateLayout.
     */
    protected WindowManager.LayoutParams params;
    /**
     * Last screen-absolute touch position. It is set on down and move but not on up, so on up it
     * still holds the last move, or the down position if the finger never moved.
     */
    protected float touchRawX;
    protected float touchRawY;
    /**
     * Touch position inside the view, recorded only on the down event, so it stays fixed for the
     * whole gesture.
     */
    protected float touchOffsetX;
    protected float touchOffsetY;
    protected boolean optionMenuShown = false;
    protected Vibrator vibrator;

    private final WindowManager windowManager;
    private final GestureDetector gestureDetector;

    public OverlayView(OverlayService overlayService) {
        super(overlayService);
        setOrientation(VERTICAL);
        inflate(overlayService, R.layout.overlay_layout, this);
        vibrator = (Vibrator) overlayService.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) overlayService.getSystemService(Context.WINDOW_SERVICE);
        // Taps and long presses reach the subclass through this listener. The boolean from the
        // subclass's onLongPress is dropped because the platform callback returns nothing.
        gestureDetector = new GestureDetector(overlayService, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onSingleTap();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                OverlayView.this.onLongPress();
            }
        });
        // each tap counts on its own, so a quick second tap closes the list it opened
        gestureDetector.setOnDoubleTapListener(null);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before
        // it. FLAG_NOT_FOCUSABLE keeps key input and focus going to the window underneath.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Runs before addView, so its updateLayout call does nothing here because the view has no
        // parent yet. The restored x and y reach the window through addView.
        restorePosition();

        setupViews(overlayService);
        windowManager.addView(this, params);
    }

    /**
     * Applies params to the window; does nothing while the view is not in the window manager.
     */
    public final void updateLayout() {
        if (getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }

    public final void restorePosition() {
        // Portrait and landscape keep separate positions under keyX_ver/keyY_ver and
        // keyX_hor/keyY_hor; any orientation other than portrait uses the _hor keys. Both default
        // to 0, which is the top-left corner.
        String suffix = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "_ver" : "_hor";
        params.x = Utils.getIntPrefWithDefault("keyX" + suffix, 0);
        params.y = Utils.getIntPrefWithDefault("keyY" + suffix, 0);
        updateLayout();
    }

    public final void hide() {
        collapse();
    }

    public final void notifyDataChanged() {
        refreshShortcuts();
    }

    public final void setActive(boolean active) {
        setHighlighted(active);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up reach the subclass hooks; cancel and other actions go only to the
        // gesture detector below.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Every event reaches the detector after the switch, so for an up event onTouchUp runs
        // before any onSingleTap that the same event fires.
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    protected abstract void setupViews(OverlayService overlayService);

    protected abstract void onTouchDown();

    protected abstract void onTouchMove(MotionEvent event);

    protected abstract void onTouchUp(MotionEvent event);

    public abstract boolean onSingleTap();

    public abstract boolean onLongPress();

    public abstract void setHighlighted(boolean highlighted);

    public abstract void refreshShortcuts();

    public abstract void collapse();
}
