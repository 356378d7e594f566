/*
 * Hosts the floating toolbox overlay as an Android service. onCreate may promote the service to
 * the foreground with a notification, then stores itself in the static instance so the static
 * helpers can forward style and effect changes to the overlay view. A single receiver handles
 * refresh, position-restore, screen on/off and configuration broadcasts. When the app-hide
 * preference is set, no overlay view is created and only configuration changes are listened for.
 * onDestroy clears the instance, removes the view from the window manager and unregisters the
 * receiver.
 */
package com.dorvitra.shortcuts.interactive.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.dorvitra.shortcuts.core.OverlayService;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.ToolboxOverlayView;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.activities.SettingsTabsActivity;
import com.dorvitra.shortcuts.interactive.broadcastReceiver.ShowToolboxReceiver;

public class ToolboxOverlayService extends OverlayService {
    private static final String TAG = ToolboxOverlayService.class.getName();
    /**
     * Set in onCreate and cleared by stop() and onDestroy(); the static helpers do nothing while it
     * is null.
     */
    public static ToolboxOverlayService instance;

    /**
     * The instance is nulled right after stopSelf, so isRunning turns false before onDestroy runs.
     */
    public static void stop() {
        Log.d(TAG, "serviceStoped");
        if (instance != null) {
            instance.stopSelf();
            instance = null;
        }
    }

    /**
     * Does nothing when the service is not running; the trailing true is passed through to the
     * view's applyStyle.
     */
    public static void applyStyle(int color, int dimmed, int listColor, int size) {
        if (isRunning()) {
            ToolboxOverlayService.instance.overlayView.applyStyle(color, dimmed, listColor, size, true);
        }
    }

    public static void setEffectsEnabled(boolean animation, boolean vibration) {
        // Any exception from the view is logged here and never reaches the caller.
        try {
            if (isRunning()) {
                ToolboxOverlayService.instance.overlayView.setEffectsEnabled(animation, vibration);
            }
        } catch (Exception e) {
            Log.e(TAG, "error update", e);
        }
    }

    public static boolean isRunning() {
        return instance != null;
    }

    ToolboxOverlayView overlayView;

    public final ToolboxOverlayView getOverlayView() {
        return this.overlayView;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // By default, keepAsService is true and appHide is false, so a foreground notification is
        // shown unless the user turned it off.
        boolean keepAsService = Utils.getBoolPref("c_keep_as_service", true);
        this.hideApp = Utils.getBoolPref("appHide", false);
        //only create service when needed
        if (keepAsService || hideApp) {
            NotificationCompat.Builder builder;
            // In hide mode, tapping the notification sends a broadcast to ShowToolboxReceiver
            // instead of opening settings. FLAG_UPDATE_CURRENT reuses any matching pending intent
            // and replaces its extras.
            if (hideApp) {
                Intent showIntent = new Intent(this, ShowToolboxReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(2130837604)
                        .setContentTitle(getString(2131034164))
                        .setContentText(getString(2131034139))
                        .setContentIntent(pi);
            } else {
                // Creates an Intent for the Activity
                Intent i = new Intent(this, SettingsTabsActivity.class);
                PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
                builder = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(2131034164))
                        .setContentText(getString(2131034175))
                        .setContentIntent(pi);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setSmallIcon(2130837597);
                }
            }
            Notification notification = builder.getNotification();
            // Minimum priority is applied only to the settings notification on API levels above
            // Jelly Bean, never to the hide-mode notification.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && !this.hideApp) {
                notification.priority = Notification.PRIORITY_MIN;
            }
            startForeground(2131034129, notification);
        }

        // From this point on, the static helpers treat the service as running.
        instance = this;

        // listen for configuration changes such as screen rotation
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        // The overlay-only actions are registered here, so in hide mode the receiver never gets a
        // broadcast that would touch the absent view.
        if (!hideApp) {
            this.overlayView = new ToolboxOverlayView(this);
            this.registerReceiver(this.receiver, new IntentFilter("refreshShortcut"));
            this.registerReceiver(this.receiver, new IntentFilter("restorePosition"));
            this.registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            this.registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            // Starts the auto-hide timer once the view exists.
            this.overlayView.scheduleAutoHide();
        }

    }

    /**
     * Set in onCreate from the appHide preference and also read by the receiver on configuration
     * changes.
     */
    boolean hideApp = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is cleared first so the static helpers stop forwarding to a dying service.
        instance = null;
        // The view is null in hide mode, so it is removed only if it was created.
        if (this.overlayView != null) {
            ((WindowManager) overlayView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
        }
        try {
            // One unregisterReceiver call drops every filter registered for this receiver. An
            // IllegalArgumentException, raised for a receiver that is not registered, is ignored.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException ignored) {

        }
    }


    /**
     * Dispatches on the intent action; actions not listed here are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refreshShortcut")) {
                ToolboxOverlayService.this.overlayView.notifyDataChanged();
            } else if (intent.getAction().equals("restorePosition")) {
                ToolboxOverlayService.this.overlayView.restorePosition();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                ToolboxOverlayService.this.overlayView.setActive(true);
                // After the screen turns on, the view is reactivated, but auto-hide is rescheduled
                // only when the list is closed, so an open list stays visible.
                if (!ToolboxOverlayService.this.overlayView.isListVisible()) {
                    ToolboxOverlayService.this.overlayView.scheduleAutoHide();
                }
            } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                // On a configuration change, the view is repositioned only if it exists;
                // orientation hiding is then updated from the c_hideLandscape preference in both
                // modes.
                if (!hideApp) {
                    ToolboxOverlayService.this.overlayView.restorePosition();
                }

                Utils.updateOrientationHide(hideApp, Utils.getBoolPref("c_hideLandscape", false));
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // On screen off, the keyguard is re-enabled through the application.
                ToolboxApplication.enableKeyguard();
            }
        }

    };

}
