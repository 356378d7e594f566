/*
 * Keeps process-wide state in static fields and sets it up in onCreate: the application context,
 * the keyguard manager and its lock, the Wi-Fi manager, the layout flags, and the shortcut list
 * read back from a JSON preference with Gson. disableKeyguard and enableKeyguard act on the lock
 * created in onCreate, and both return early until onCreate has set it. onCreate assigns
 * shortcutList before it calls Utils.startOverlay, so the overlay's setupViews reads the loaded
 * list rather than the constructor's empty one.
 */
package com.dorvitra.shortcuts.interactive;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ToolboxApplication extends Application {

	private final static String TAG = ToolboxApplication.class.getName();
	public static Context appContext;
	public static KeyguardManager.KeyguardLock keyguardLock = null;
    public static KeyguardManager keyguardManager = null;
    public static boolean keyguardEnabled = true;
    public static Camera camera = null;
    public static WifiManager wifiManager;

    public List<PInfo> shortcutList;
    public static int layoutMode = 7;
    public static boolean killFilterPending = false;
    public static boolean useLargeLayout = false;
    public static int rateLaunchThreshold = 5;

    /**
     * Starts with an empty list so shortcutList is non-null before onCreate replaces it.
     */
    public ToolboxApplication(){
        shortcutList = new ArrayList<PInfo>();
    }

    /**
     * Acts only when the "showOnProguard" preference is set, and records the disabled state in
     * keyguardEnabled so enableKeyguard knows to undo it; any exception is swallowed.
     */
    public static void disableKeyguard(){
        try{
            if(keyguardLock == null || keyguardManager == null)
                return;
            if (Utils.getBoolPref("showOnProguard", false)) {
                keyguardLock.disableKeyguard();
                keyguardEnabled = false;
                // briefly wake the screen
                PowerManager pm = (PowerManager) ToolboxApplication.appContext.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,
                        "FloatingToolboxWakeLock");
                // Releasing straight after acquiring is enough: ACQUIRE_CAUSES_WAKEUP turns the
                // screen on at acquire, and ON_AFTER_RELEASE keeps it on for a while after
                // release.
                wakeLock.acquire();
                wakeLock.release();
            }
        }catch (Exception ignore){

        }
    }

    /**
     * Re-enables when the lock is recorded as disabled, and also whenever the preference is set,
     * even if already enabled; either way keyguardEnabled ends true.
     */
    public static void enableKeyguard(){
        try{
            if(keyguardLock == null || keyguardManager == null)
                return;
            if(!keyguardEnabled || Utils.getBoolPref("showOnProguard", false)) {
                keyguardLock.reenableKeyguard();
                keyguardEnabled = true;
            }
        }catch (Exception ignore){

        }
    }

    public static boolean isShowOnProguard(){
        return Utils.getBoolPref("showOnProguard", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("FloatingToolbox");
        wifiManager =(WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // The large layout also switches layoutMode from its default 7 to 8.
        useLargeLayout = Utils.isPromoted();
        if(useLargeLayout)
            layoutMode = 8;
        Log.d(TAG, "applicationStarts");

        // The TypeToken keeps the generic ArrayList<PInfo> type that a class literal would lose to
        // erasure, and only @Expose fields are read. Gson returns null for null or empty input,
        // which the check below turns into an empty list.
        Type listType = new TypeToken<ArrayList<PInfo>>() { }.getType();
        shortcutList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(Utils.getStringPref("shortcutMap"), listType);
        if(shortcutList == null)
            shortcutList = new ArrayList<PInfo>();

        if(Utils.getBoolPrefOrTrue("applicationActivated"))
            Utils.startOverlay();

    }

}
