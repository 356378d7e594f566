/*
 * Static helpers shared across the app, built on the application-wide context in
 * ToolboxApplication.appContext and one private preferences file, MyPrefsFile. The small get and
 * put helpers read and commit to that file, and higher-level methods use them to keep circle
 * positions, hide flags, launch counts and the JSON shortcut list. startOverlay, stopOverlay and
 * restartOverlay bind, start, stop and unbind ToolboxOverlayService through the single shared
 * serviceConnection, and the hide-state methods stop and restart the overlay around each flag
 * change. runShortcutAction and setAppIcon switch on a PInfo's packageName, where reserved names
 * such as homeApp or toggleWIFI select built-in actions instead of installed apps.
 */
package com.dorvitra.shortcuts.interactive.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.activities.RateBuyActivity;
import com.dorvitra.shortcuts.interactive.activities.ToolboxOverlayKillServiceActivity;
import com.dorvitra.shortcuts.interactive.activities.coreActivities.ReminderActivity;
import com.dorvitra.shortcuts.interactive.objects.PInfo;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static final String TAG = Utils.class.getName();

    public static int percentToCircleSize(int percent) {
        // Maps 0..100 to a circle size of 32..72 dp with truncating division, e.g. 50 gives
        // 20 + 32 = 52 and 99 gives 39 + 32 = 71.
        return (percent * 40 / 100) + 32;
    }

    /**
     * Keeps the RGB of color and sets its alpha to percent of 255, e.g. 50 gives round(127.5) =
     * 128; percent should stay within 0..100 for the result to be a valid alpha byte.
     */
    public static int withAlphaPercent(int color, float percent) {
        return Color.argb((int) Math.round(2.55 * percent), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    /**
     * Fills a new PInfo with the label and icon the package manager reports for appInfo plus its
     * package name; any other PInfo fields keep their defaults.
     */
    public static PInfo toPInfo(ApplicationInfo appInfo,
                                PackageManager packageManager) {

        String appname = (String) packageManager.getApplicationLabel(appInfo);
        Drawable appIcon = packageManager.getApplicationIcon(appInfo);

        PInfo pinfo = new PInfo();
        pinfo.label = appname;
        pinfo.icon = appIcon;

        pinfo.packageName = appInfo.packageName;

        return pinfo;
    }

    /**
     * An absent key reads as an empty string.
     */
    public static String getStringPref(String key) {
        SharedPreferences prefs = ToolboxApplication.appContext
                .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Does nothing while the service reports running. Otherwise it marks the application activated
     * and prunes shortcuts whose package is gone before the service starts. It then both binds
     * (BIND_AUTO_CREATE creates the service if needed) and starts the service, so the service
     * keeps running independently of the binding until stopOverlay stops and unbinds it.
     */
    public static void startOverlay() {
        if (!ToolboxOverlayService.isRunning()) {
            putBoolPref("applicationActivated", true);
            Utils.removeUnavailableApps((ToolboxApplication) ToolboxApplication.appContext);
            Intent serviceIntent = new Intent(ToolboxApplication.appContext,
                    ToolboxOverlayService.class);
            ToolboxApplication.appContext.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            ToolboxApplication.appContext.startService(serviceIntent);
        }
    }

    /**
     * The same instance must be passed to unbindService in stopOverlay that bindService received
     * in startOverlay; its callbacks only log, so the service binder is never kept.
     */
    protected static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {

            Log.d(TAG, "onServiceConnected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Portrait and every other orientation use separate key pairs, so each keeps its own last
     * position; the orientation is read at the moment of saving, not passed in.
     */
    public static void saveCirclePosition(int x, int y) {
        Log.d(TAG, "save circle position");

        Configuration config = ToolboxApplication.appContext.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            Utils.putIntPref("keyX_ver", x);
            Utils.putIntPref("keyY_ver", y);

        } else {
            // landscape
            Utils.putIntPref("keyX_hor", x);
            Utils.putIntPref("keyY_hor", y);
        }

    }

    /**
     * The builder takes the activity because a dialog needs an activity window, while the strings
     * come from the application context; setCancelable(false) means back presses and outside taps
     * don't close it, only the OK button.
     */
    public static void showInfoDialog(Activity activity) {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(activity);
        infoDialog.setTitle(ToolboxApplication.appContext.getString(R.string.info_dialog));
        infoDialog
                .setMessage(
                        ToolboxApplication.appContext.getString(R.string.info_dialog_message))
                .setCancelable(false)
                .setPositiveButton(ToolboxApplication.appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = infoDialog.create();
        alert.show();
    }

    /**
     * Tries the market scheme first; if starting it throws, for example ActivityNotFoundException
     * when no store app handles it, the same listing opens as a web page instead. NEW_TASK lets a
     * non-activity context such as the application context start it. An exception from the
     * fallback is not caught and reaches the caller.
     */
    public static void openProMarket(Context context) {
        Intent playIntent = null;
        try {
            playIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dorvitra.shortcuts.pro"));
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playIntent);
        } catch (Exception ex) {
            playIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dorvitra.shortcuts.pro"));
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playIntent);
        }
    }

    /**
     * While the promoted flag is false, any existing touch listener on v is replaced by
     * LimitedTouchListener, so touches open the pro store instead of acting; once promoted is
     * true, later calls leave v alone but do not remove a listener set earlier.
     */
    public static void applyTouchLimit(View v) {
        if (!Utils.getBoolPref("promoted", false)) {
            v.setOnTouchListener(new LimitedTouchListener());
        }
    }

    /**
     * Only the reserved built-in action names get a bundled icon; for any other name, including
     * installed packages, the view's image is left as it was.
     */
    public static void setAppIcon(ImageView view, PInfo appinfo) {
        if (appinfo.packageName.equals("hideApp")) {
            view.setImageResource(R.drawable.cross_48);
        } else if (appinfo.packageName.equals("homeApp")) {
            view.setImageResource(R.drawable.home_48);
        } else if (appinfo.packageName.equals("memoApp")) {
            view.setImageResource(R.drawable.memo_48);
        } else if (appinfo.packageName.equals("removeApp")) {
            view.setImageResource(R.drawable.recent_48);
        } else if (appinfo.packageName.equals("toggleLight")) {
            view.setImageResource(R.drawable.flash_48);
        } else if (appinfo.packageName.equals("toggleSound")) {
            view.setImageResource(R.drawable.speaker_48);
        } else if (appinfo.packageName.equals("toggleGPS")) {
            view.setImageResource(R.drawable.gps_48);
        } else if (appinfo.packageName.equals("toggleRotation")) {
            view.setImageResource(R.drawable.rotation_48);
        } else if (appinfo.packageName.equals("toggleWIFI")) {
            view.setImageResource(R.drawable.wifi_48);
        } else if (appinfo.packageName.equals("toggleBluetooth")) {
            view.setImageResource(R.drawable.bluetooth_48);
        } else if (appinfo.packageName.equals("toggleRecent")) {
            view.setImageResource(R.drawable.recentapps_48);
        }
    }

    /**
     * Works on the live shortcutList held by the application; a null list is left untouched, and
     * the list is saved and a refresh broadcast only when at least one entry was removed.
     */
    public static void removeUnavailableApps(ToolboxApplication context) {
        List<PInfo> shortcuts = context.shortcutList;
        if (shortcuts != null) {
            boolean removed = false;
            // Iterating over a copy lets entries be removed from the live list without a
            // ConcurrentModificationException.
            List<PInfo> copy = new ArrayList<PInfo>(shortcuts);
            for (PInfo pi : copy) {
                // Entries whose name is not an installed package, which includes every reserved
                // action name, survive only when hidden is true.
                if (!isPackageInstalled(pi.packageName) && !pi.hidden) {
                    Log.d(TAG, "remove app");
                    shortcuts.remove(pi);
                    removed = true;
                }
            }

            // A fresh copy is passed because saveShortcutList clears context.shortcutList before
            // adding the given list; passing that same list would leave it empty.
            if (removed)
                saveShortcutList(context, new ArrayList<PInfo>(shortcuts));
        }
    }

    public static void saveShortcutList(ToolboxApplication context, List<PInfo> list) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // The anonymous TypeToken subclass keeps the generic ArrayList<PInfo> type that erasure
        // would lose, so Gson writes each element as a PInfo.
        Type shortcutListType = new TypeToken<ArrayList<PInfo>>() {
        }.getType();
        String json = gson.toJson(list, shortcutListType);
        Utils.putStringPref("shortcutMap", json);

        context.shortcutList.clear();
        context.shortcutList.addAll(list);

        Intent intent = new Intent("refreshShortcut");
        ToolboxApplication.appContext.sendBroadcast(intent);
    }

    /**
     * Reserved names run built-in actions, com.android.phone opens the dialer instead of launching
     * the app, and any other name does nothing here. Failures in the home, rotation, WiFi,
     * Bluetooth and recent-apps branches are caught, so they log or pass silently; the memo,
     * dialer and removeApp branches let exceptions reach the caller.
     */
    public static void runShortcutAction(PInfo appInfo) {
        Intent intent;
        if (appInfo.packageName.equals("hideApp")) {
            // Goes through setAppHidden, which has no effect while a manual hide is in force.
            Utils.setAppHidden(true);
        } else if (appInfo.packageName.equals("homeApp")) {
            try {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ToolboxApplication.appContext.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        } else if (appInfo.packageName.equals("memoApp")) {
            intent = new Intent(ToolboxApplication.appContext, ReminderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ToolboxApplication.appContext.startActivity(intent);
        } else if (appInfo.packageName.equals("removeApp")) {
            Utils.startKillService();
        } else if (appInfo.packageName.equals("com.android.phone")) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ToolboxApplication.appContext.startActivity(intent);
        } else if (appInfo.packageName.equals("toggleLight")) {
            // the torch shortcut has no action here
        } else if (appInfo.packageName.equals("toggleRotation")) {
            // toggle auto rotate
            try {
                // if rotation is enabled then disable it else enable it
                if (Settings.System.getInt(ToolboxApplication.appContext.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

                    // A missing setting reads as 0 above, so it counts as off and this branch
                    // turns rotation on; if the write fails, the exception skips the toast and is
                    // only logged.
                    setAutoRotate(false);
                    Toast.makeText(ToolboxApplication.appContext, "Rotation OFF", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    setAutoRotate(true);
                    Toast.makeText(ToolboxApplication.appContext, "Rotation ON", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        } else if (appInfo.packageName.equals("toggleWIFI")) {
            // toggle WIFI on/off state
            try {
                // Any exception here is swallowed with no log. The toast shows the requested
                // state, since the boolean that setWifiEnabled returns is not checked.
                if (ToolboxApplication.wifiManager.isWifiEnabled()) {
                    ToolboxApplication.wifiManager.setWifiEnabled(false);
                    Toast.makeText(ToolboxApplication.appContext, "Wifi OFF", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    ToolboxApplication.wifiManager.setWifiEnabled(true);
                    Toast.makeText(ToolboxApplication.appContext, "Wifi ON", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
            }
        } else if (appInfo.packageName.equals("toggleBluetooth")) {
            // toggle Bluetooth on/off state
            try {
                // getDefaultAdapter returns null on devices without Bluetooth, and the resulting
                // NullPointerException lands in the catch below; enable and disable only start the
                // change, so the toast reports the requested state.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    Toast.makeText(ToolboxApplication.appContext, "Bluetooth OFF", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    bluetoothAdapter.enable();
                    Toast.makeText(ToolboxApplication.appContext, "Bluetooth ON", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                Log.d(TAG,
                        "turnOffOnBluetooth",
                        e);
            }
        } else if (appInfo.packageName.equals("toggleRecent")) {
            // opens the recent apps list through the hidden status bar service
            try {
                // Reaches the status bar service through hidden platform classes by reflection.
                // ServiceManager.getService returns its binder, and the binder's interface
                // descriptor names the interface class. The static asInterface of the first public
                // nested class from getClasses turns the binder into an object whose
                // toggleRecentApps is invoked. A missing class or method, or a refused call, ends
                // in the catch and is only logged.
                Class serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method getService = serviceManagerClass.getMethod("getService", String.class);
                // getService is static, so the receiver passed to invoke is ignored.
                IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
                Class statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
                Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, new Object[]{retbinder});
                Method toggle = statusBarClass.getMethod("toggleRecentApps");
                toggle.setAccessible(true);
                toggle.invoke(statusBarObject);

            } catch (Exception e) {
                Log.d(TAG, "can't go to recnent aps", e);
            }
        }
    }

    /**
     * Each put helper opens the same file and uses commit(), which blocks the calling thread until
     * the value is written to disk.
     */
    public static void putIntPref(String key, int value) {
        SharedPreferences prefs = ToolboxApplication.appContext
                .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences prefs = ToolboxApplication.appContext
                .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolPref(String key, boolean value) {
        SharedPreferences prefs = ToolboxApplication.appContext
                .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Automatic hide or show, which is skipped while the user has hidden the app manually.
     */
    public static void setAppHidden(boolean hidden) {
        setAppHiddenState(hidden, false);
    }

    /**
     * Runs only when no manual hide is recorded or when this call is itself manual. It stops the
     * service both through its static stop and stopOverlay, records appHiddenManually only on
     * manual calls, stores appHide and starts the overlay again. Example: after a manual hide sets
     * appHiddenManually to true, calls with manually false do nothing until a manual call with
     * hidden false clears it.
     */
    public static void setAppHiddenState(boolean hidden, boolean manually) {
        if (!Utils.getBoolPref("appHiddenManually", false) || manually) {
            ToolboxOverlayService.stop();
            stopOverlay();
            if (manually) {
                Utils.putBoolPref("appHiddenManually", hidden);
            }
            putBoolPref("appHide", hidden);
            startOverlay();
        }
    }

    /**
     * An absent key reads as -1.
     */
    public static int getIntPref(String key) {
        return getIntPrefWithDefault(key, -1);
    }

    public static int getIntPrefWithDefault(String key, int def) {
        SharedPreferences prefs = ToolboxApplication.appContext
                .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    /**
     * unbindService throws IllegalArgumentException when serviceConnection is not bound, for
     * example on a second call; the empty catch swallows it. If stopService throws first, the
     * unbind is skipped.
     */
    public static void stopOverlay() {
        try {
            Intent serviceIntent = new Intent(ToolboxApplication.appContext,
                    ToolboxOverlayService.class);
            ToolboxApplication.appContext.stopService(serviceIntent);
            ToolboxApplication.appContext.unbindService(serviceConnection);
        } catch (Exception e) {
        }

    }

    /**
     * Uses the market scheme only; if no activity handles it the exception is swallowed and
     * nothing opens, unlike openProMarket, which falls back to a web page.
     */
    public static void openMarketPage(Context context) {
        Intent playIntent = null;
        try {
            playIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.dorvitra.shortcuts"));
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException, which the
     * reserved action names produce, means not installed. The returned info itself is discarded.
     */
    private static boolean isPackageInstalled(String packageName) {
        PackageManager pm = ToolboxApplication.appContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * With enableOrientationHide false nothing changes. Otherwise the app is hidden only in
     * landscape with hideByUser false: landscape with hideByUser false hides, while portrait or
     * hideByUser true shows. Both paths pass manually as false, so they are ignored while a manual
     * hide is in force.
     */
    public static void updateOrientationHide(boolean hideByUser, boolean enableOrientationHide) {
        if (enableOrientationHide) {
            try {

                int orientation = ToolboxApplication.appContext.getResources()
                        .getConfiguration().orientation;

                if (hideByUser || orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    Utils.setAppHiddenState(false, false);
                } else {
                    Utils.setAppHiddenState(true, false);
                }

            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    }

    /**
     * Any exception while reading, such as ClassCastException when the key holds a non-boolean
     * value, yields defValue.
     */
    public static boolean getBoolPref(String key, boolean defValue) {
        try {
            SharedPreferences prefs = ToolboxApplication.appContext
                    .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
        }

        return defValue;
    }

    /**
     * Walks installed packages in the order the package manager returns them. It takes up to three
     * whose lower-cased name contains calcul, clock or contacts and that have a launch intent.
     * These are saved as the whole shortcut list, replacing any existing one and broadcasting a
     * refresh; with fewer matches the list is shorter, possibly empty. The result is always false.
     */
    public static boolean loadDefaultShortcuts() {
        List<PInfo> shortcuts = new ArrayList<PInfo>();
        PackageManager packageManager = ToolboxApplication.appContext
                .getPackageManager();
        List<PackageInfo> packageInfos = packageManager
                .getInstalledPackages(0);
        int found = 0;
        for (PackageInfo packageInfo : packageInfos) {
            if (found < 3
                    && (packageInfo.packageName.toLowerCase().contains("calcul")
                    || packageInfo.packageName.toLowerCase().contains("clock")
                    || packageInfo.packageName.toLowerCase().contains("contacts")) &&
                    packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                PInfo p = toPInfo(packageInfo.applicationInfo, packageManager);
                shortcuts.add(p);
                found++;
            }
            if (found == 3) {
                break;
            }
        }

        // The cast requires appContext to be the ToolboxApplication instance, since
        // saveShortcutList replaces its shortcutList.
        Utils.saveShortcutList((ToolboxApplication) ToolboxApplication.appContext, shortcuts);
        return false;
    }

    public static boolean getBoolPrefOrTrue(String key) {
        return getBoolPref(key, true);
    }

    public static boolean isProVersion() {
        return false;
    }

    /**
     * This is the same flag applyTouchLimit checks before restricting a view.
     */
    public static boolean isPromoted() {
        return getBoolPref("promoted", false);
    }

    /**
     * startOverlay does nothing while isRunning still reports true, so the restart relies on both
     * stops taking effect first.
     */
    public static void restartOverlay() {
        ToolboxOverlayService.stop();
        stopOverlay();
        startOverlay();
    }


    /**
     * Launches the rate screen itself rather than only deciding. Until c_rate_clicked is set, each
     * call increments c_launch_count and returns true; once the stored count exceeds
     * rateLaunchThreshold, it opens RateBuyActivity, hides the overlay view, resets the count to 1
     * and returns false. Example with a threshold of 5: stored counts 0..5 become 1..6 and return
     * true, and the call reading 6 shows the screen. An exception before the reset, such as from
     * the overlay lookup, returns true and leaves the count unchanged.
     */
    public static boolean shouldShowRateDialog() {
        try {
            if (!Utils.getBoolPref("c_rate_clicked", false)) {
                int count = Utils.getIntPrefWithDefault("c_launch_count", 0);
                if (count > ToolboxApplication.rateLaunchThreshold) {
                    Intent i = new Intent(ToolboxApplication.appContext, RateBuyActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ToolboxApplication.appContext.startActivity(i);
                    ToolboxOverlayService.instance.getOverlayView().hide();
                    Utils.putIntPref("c_launch_count", 1);
                } else {
                    count++;
                    Utils.putIntPref("c_launch_count", count);
                    return true;
                }
                return false;
            }

        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Writes 1 or 0 to the system setting; without the WRITE_SETTINGS permission this throws,
     * which runShortcutAction catches and logs.
     */
    private static void setAutoRotate(boolean enableRotation) {
        Settings.System.putInt(ToolboxApplication.appContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                enableRotation ? 1 : 0);
    }

    /**
     * NEW_TASK is needed because the application context, not an activity, starts it.
     */
    public static void startKillService() {
        Intent intent = new Intent(ToolboxApplication.appContext, ToolboxOverlayKillServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToolboxApplication.appContext.startActivity(intent);
    }

}
