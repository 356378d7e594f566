/*
 * Robolectric tests for the app's jobs outside the settings screen: loading shortcuts at start,
 * the launcher activity, shortcut actions, hiding the toolbox, closing the service, the rate
 * screen, the memo dialog and the sort adapter. Each test starts from TestSupport.reset, which
 * hands back the application. It then drives activities and services through Robolectric and
 * checks the effects through preferences, the application's shortcut list, toasts and the intents
 * recorded by the shadow application. Recorded intents are consumed one at a time in start order,
 * so each read returns the oldest one not yet taken.
 */
package com.dorvitra.shortcuts.interactive;

import static com.dorvitra.shortcuts.interactive.TestSupport.idle;
import static com.dorvitra.shortcuts.interactive.TestSupport.nextActivity;
import static com.dorvitra.shortcuts.interactive.TestSupport.nextActivityClass;
import static com.dorvitra.shortcuts.interactive.TestSupport.shortcut;
import static com.dorvitra.shortcuts.interactive.TestSupport.shortcuts;
import static com.dorvitra.shortcuts.interactive.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.activities.RateBuyActivity;
import com.dorvitra.shortcuts.interactive.activities.SettingsTabsActivity;
import com.dorvitra.shortcuts.interactive.activities.ToolBoxOverlayShowActivity;
import com.dorvitra.shortcuts.interactive.activities.ToolboxOverlayKillServiceActivity;
import com.dorvitra.shortcuts.interactive.activities.coreActivities.ReminderActivity;
import com.dorvitra.shortcuts.interactive.adapters.AppSortAdapter;
import com.dorvitra.shortcuts.interactive.objects.PInfo;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private ToolboxApplication app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
    }

    /**
     * Reduces shortcuts to their package names, so lists compare by content and order.
     */
    private static List<String> names(List<PInfo> list) {
        List<String> names = new ArrayList<String>();
        for (PInfo info : list) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * Takes the oldest recorded service start not yet read, so repeated calls walk the queue; null
     * means none is left.
     */
    private String nextServiceClass() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void appStartLoadsSavedShortcutsAndStartsOverlayOnlyWhileActivated() {
        // Saves two shortcuts, then empties the in-memory list so anything onCreate puts there can
        // only come from the saved data.
        Utils.saveShortcutList(app, shortcuts(shortcut("homeApp", true), shortcut("memoApp", true)));
        app.shortcutList = new ArrayList<PInfo>();
        // Drops services recorded earlier, so the check sees only what this onCreate starts.
        shadowOf(app).clearStartedServices();
        app.onCreate();
        assertEquals(Arrays.asList("homeApp", "memoApp"), names(app.shortcutList));
        // The loaded entry keeps the hidden flag it was saved with.
        assertTrue(app.shortcutList.get(1).hidden);
        assertEquals(ToolboxOverlayService.class.getName(), nextServiceClass());

        // With applicationActivated false, the same start must start no service.
        Utils.putBoolPref("applicationActivated", false);
        shadowOf(app).clearStartedServices();
        app.onCreate();
        assertNull(nextServiceClass());
    }

    @Test
    public void launcherLoadsDefaultsOnFirstRunShowsToolboxAndOpensSettings() throws Exception {
        // Five apps are installed, but the test expects only three defaults, and the game is not
        // among them.
        for (String name : new String[]{"calculator", "clock", "game", "contacts", "worldclock"}) {
            TestSupport.installApp("com.example." + name, name);
        }
        Robolectric.buildActivity(ToolBoxOverlayShowActivity.class).setup();
        List<String> names = names(app.shortcutList);
        assertEquals(3, names.size());
        assertFalse(names.contains("com.example.game"));
        // Read with default true, so an unset key fails the check: first run must write appHide as
        // false.
        assertFalse(Utils.getBoolPref("appHide", true));
        assertEquals(ToolboxOverlayService.class.getName(), nextServiceClass());
        assertEquals(SettingsTabsActivity.class.getName(), nextActivityClass());

        // With a saved list present, a later launch keeps it rather than loading defaults.
        Utils.saveShortcutList(app, shortcuts(shortcut("homeApp", true)));
        Robolectric.buildActivity(ToolBoxOverlayShowActivity.class).setup();
        assertEquals(Arrays.asList("homeApp"), names(app.shortcutList));
    }

    @Test
    public void shortcutActionsOpenScreensAndToggleSettings() {
        // Each special package name maps to its own action: homeApp goes to the home screen,
        // memoApp opens the memo, removeApp opens the close screen and the phone package starts a
        // dial intent.
        Utils.runShortcutAction(shortcut("homeApp", true));
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        Utils.runShortcutAction(shortcut("memoApp", true));
        assertEquals(ReminderActivity.class.getName(), nextActivityClass());
        Utils.runShortcutAction(shortcut("removeApp", true));
        assertEquals(ToolboxOverlayKillServiceActivity.class.getName(), nextActivityClass());
        Utils.runShortcutAction(shortcut("com.android.phone", true));
        assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());

        // Each of the two runs first reads the current state, so together they check that every
        // toggle flips its setting in both directions and that the toast names the new state.
        for (int run = 0; run < 2; run++) {
            // Rotation counts as on only when the setting is 1; a missing setting reads as 0,
            // which is off.
            boolean rotation = Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
            boolean wifi = ToolboxApplication.wifiManager.isWifiEnabled();
            boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
            Utils.runShortcutAction(shortcut("toggleRotation", true));
            assertEquals(rotation ? 0 : 1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
            assertEquals(rotation ? "Rotation OFF" : "Rotation ON", ShadowToast.getTextOfLatestToast());
            Utils.runShortcutAction(shortcut("toggleWIFI", true));
            assertEquals(!wifi, ToolboxApplication.wifiManager.isWifiEnabled());
            assertEquals(wifi ? "Wifi OFF" : "Wifi ON", ShadowToast.getTextOfLatestToast());
            Utils.runShortcutAction(shortcut("toggleBluetooth", true));
            assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
            assertEquals(bluetooth ? "Bluetooth OFF" : "Bluetooth ON", ShadowToast.getTextOfLatestToast());
        }

        Utils.runShortcutAction(shortcut("hideApp", true));
        assertTrue(Utils.getBoolPref("appHide", false));
    }

    @Test
    public void handHiddenToolboxIgnoresAutomaticShowAndUninstalledAppsAreDropped() {
        // After setAppHiddenState(true, true), a plain setAppHidden(false) must leave appHide
        // true; only setAppHiddenState(false, true) shows the toolbox again.
        Utils.setAppHiddenState(true, true);
        Utils.setAppHidden(false);
        assertTrue(Utils.getBoolPref("appHide", false));
        Utils.setAppHiddenState(false, true);
        assertFalse(Utils.getBoolPref("appHide", true));

        // com.example.gone is not installed, so removeUnavailableApps must drop it both from
        // memory and from the saved shortcutMap while keeping the built-in homeApp.
        Utils.saveShortcutList(app, shortcuts(shortcut("com.example.gone", false), shortcut("homeApp", true)));
        Utils.removeUnavailableApps(app);
        assertEquals(Arrays.asList("homeApp"), names(app.shortcutList));
        assertFalse(Utils.getStringPref("shortcutMap").contains("com.example.gone"));
    }

    @Test
    public void closingToolboxStopsServiceAndDeactivatesIt() {
        // Creating the service first gives the close activity a running instance to stop.
        ServiceController<ToolboxOverlayService> service = Robolectric.buildService(ToolboxOverlayService.class).create();
        Robolectric.buildActivity(ToolboxOverlayKillServiceActivity.class).setup();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ToolboxOverlayService.isRunning());
        assertEquals(ToolboxOverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // applicationActivated ends false, which per the first test means the next app start
        // launches no service.
        assertFalse(Utils.getBoolPref("applicationActivated", true));
    }

    @Test
    public void rateScreenOpensPastTheThresholdAndClosesTheList() {
        Utils.saveShortcutList(app, shortcuts(shortcut("homeApp", true)));
        // Creating the service gives access to its overlay view, and the tap opens the shortcut
        // list that the rate screen must later close.
        ToolboxOverlayView view = Robolectric.buildService(ToolboxOverlayService.class).create().get().getOverlayView();
        tap(view);
        // The first rateLaunchThreshold+1 calls return true and open nothing. The next call
        // returns false, starts RateBuyActivity, hides the list and sets the launch count back to
        // 1.
        for (int i = 0; i <= ToolboxApplication.rateLaunchThreshold; i++) {
            assertTrue(Utils.shouldShowRateDialog());
        }
        assertNull(nextActivity());
        assertFalse(Utils.shouldShowRateDialog());
        assertEquals(RateBuyActivity.class.getName(), nextActivityClass());
        assertFalse(view.isListVisible());
        assertEquals(1, Utils.getIntPref("c_launch_count"));
    }

    /**
     * A fresh rate screen is built for each click, since every button is expected to finish it.
     */
    private static RateBuyActivity clickOnRateScreen(int buttonId) {
        RateBuyActivity activity = Robolectric.buildActivity(RateBuyActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void rateScreenButtonsRateBuyAndCancel() {
        clickOnRateScreen(R.id.rate_buy_buy);
        assertEquals("market://details?id=com.dorvitra.shortcuts.pro", nextActivity().getDataString());
        // Cancel finishes the screen without starting anything.
        clickOnRateScreen(R.id.rate_buy_cancel);
        assertNull(nextActivity());
        clickOnRateScreen(R.id.rate_buy_rate);
        assertEquals("market://details?id=com.dorvitra.shortcuts", nextActivity().getDataString());
        // Once rate has been clicked, shouldShowRateDialog returns true even far past the
        // threshold and opens nothing.
        assertTrue(Utils.getBoolPref("c_rate_clicked", false));
        Utils.putIntPref("c_launch_count", 99);
        assertTrue(Utils.shouldShowRateDialog());
        assertNull(nextActivity());

        // With the large layout flag set, both the rate and buy buttons are gone.
        ToolboxApplication.useLargeLayout = true;
        RateBuyActivity activity = Robolectric.buildActivity(RateBuyActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rate_buy_rate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rate_buy_buy).getVisibility());
    }

    /**
     * The memo activity from the latest openMemo, kept so the test can check it finished.
     */
    private ReminderActivity memo;

    private AlertDialog openMemo() {
        memo = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // The memo screen shows its editor in an alert dialog, so the latest alert dialog is the
        // one just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void memoShowsSavedTextSavesEditsAndClosesOnCancelOrBack() {
        Utils.putStringPref("reminder", "buy milk");
        AlertDialog dialog = openMemo();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("buy milk", input.getText().toString());
        // With the cursor at the end, DEL removes the final "!", which shows the dialog passes key
        // input to its editor.
        input.setText("call Ann!");
        input.setSelection(9);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("call Ann", input.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the button's effect is done before the checks.
        idle();
        assertEquals("call Ann", Utils.getStringPref("reminder"));
        assertTrue(memo.isFinishing());

        dialog = openMemo();
        ((EditText) shadowOf(dialog).getView()).setText("lost");
        // Cancel here and back below both finish the screen without saving, so "lost" never
        // replaces the stored text.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(memo.isFinishing());
        dialog = openMemo();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(memo.isFinishing());
        assertEquals("call Ann", Utils.getStringPref("reminder"));
    }

    @Test
    public void sortAdapterShowsRowsWithDragHandleAndMovesThem() {
        PInfo home = shortcut("homeApp", true);
        PInfo memo = shortcut("memoApp", true);
        AppSortAdapter adapter = new AppSortAdapter(app, shortcuts(home, memo));
        // A row shows the title, the built-in icon and a drag handle, with the checkbox hidden
        // because this list is for sorting.
        View row = adapter.getView(0, null, new ListView(app));
        assertEquals("homeApp", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        assertEquals(R.drawable.home_48, shadowOf(((ImageView) row.findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sort_drag_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.checkbox).getVisibility());

        // Removing the first item and inserting it at index 1 moves it after the second.
        adapter.removeItem(home);
        adapter.insertItem(home, 1);
        assertEquals(Arrays.asList(memo, home), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
    }
}
