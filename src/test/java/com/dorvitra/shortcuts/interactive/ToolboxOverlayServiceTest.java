/*
 * Robolectric tests drive the overlay service as a user would: each builds the service with only
 * its create step, takes its overlay view, sends it made-up touches and broadcasts, and runs the
 * main looper by hand. Checks read the started activities, the foreground notification, the
 * window's layout params and the saved preferences. Holding the finger still for 1000 ms of looper
 * time stands in for a long press, and 2000 ms lets the circle's delayed dimming and the window's
 * delayed removal run. Each test first resets the static state through TestSupport, so one test's
 * service and keyguard flag do not leak into the next.
 */
package com.dorvitra.shortcuts.interactive;

import static com.dorvitra.shortcuts.interactive.TestSupport.idle;
import static com.dorvitra.shortcuts.interactive.TestSupport.nextActivity;
import static com.dorvitra.shortcuts.interactive.TestSupport.nextActivityClass;
import static com.dorvitra.shortcuts.interactive.TestSupport.shortcut;
import static com.dorvitra.shortcuts.interactive.TestSupport.shortcuts;
import static com.dorvitra.shortcuts.interactive.TestSupport.tap;
import static com.dorvitra.shortcuts.interactive.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.activities.OptionActivity;
import com.dorvitra.shortcuts.interactive.activities.SettingsTabsActivity;
import com.dorvitra.shortcuts.interactive.activities.ToolboxOverlayKillServiceActivity;
import com.dorvitra.shortcuts.interactive.activities.coreActivities.ReminderActivity;
import com.dorvitra.shortcuts.interactive.objects.PInfo;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolboxOverlayServiceTest {

    private ToolboxApplication app;

    @Before
    public void setUp() {
        // ToolboxOverlayService.instance and the keyguard flag are static and outlive a test, so
        // they must be cleared before each one.
        app = TestSupport.reset();
    }

    private static ServiceController<ToolboxOverlayService> startService() {
        // Only create() is run, so the notification, the overlay and the receivers checked below
        // must all come from the service's creation.
        return Robolectric.buildService(ToolboxOverlayService.class).create();
    }

    /**
     * Compares by identity against every root view the window manager holds, so the overlay counts
     * as shown only while it is itself a window root.
     */
    private static boolean inWindowManager(View view) {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (WindowManagerGlobal.getInstance().getRootView(name) == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the fake clock forward and runs each delayed message that falls due, such as the
     * long-press timer or the dimming.
     */
    private static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Expects the circle's background to be a GradientDrawable with a colour state list; any other
     * drawable throws a ClassCastException.
     */
    private static int circleColor(View view) {
        return ((GradientDrawable) view.findViewById(R.id.circleLayout).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void serviceShowsNotificationAndOverlayWindowUntilDestroyed() {
        ServiceController<ToolboxOverlayService> controller = startService();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText());
        assertEquals(SettingsTabsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View view = controller.get().getOverlayView();
        assertTrue(inWindowManager(view));

        controller.destroy();
        assertFalse(ToolboxOverlayService.isRunning());
        // The view is checked only after 2000 ms of looper time, so delayed removal has had time
        // to run.
        waitFor(2000);
        assertFalse(inWindowManager(view));
    }

    @Test
    public void tapOpensShortcutListAndTapOnShortcutLaunchesIt() throws Exception {
        // The launcher activity has to exist so that a tap on this shortcut can resolve an intent
        // into the package.
        TestSupport.installApp("com.example.notes", "Notes");
        PInfo memo = shortcut("memoApp", true);
        // The built-in memo shortcut opens ReminderActivity and sets appHide, while launching an
        // ordinary app leaves appHide false.
        memo.system = true;
        Utils.saveShortcutList(app, shortcuts(shortcut("com.example.notes", false), memo));
        ToolboxOverlayView view = startService().get().getOverlayView();

        tap(view);
        assertTrue(view.isListVisible());
        ListView list = (ListView) view.findViewById(R.id.pinnedList);
        assertEquals(2, list.getChildCount());
        tap(list.getChildAt(0));
        assertEquals("com.example.notes", nextActivity().getComponent().getPackageName());
        assertFalse(view.isListVisible());
        assertFalse(Utils.getBoolPref("appHide", false));

        tap(view);
        tap(list.getChildAt(1));
        assertEquals(ReminderActivity.class.getName(), nextActivityClass());
        assertTrue(Utils.getBoolPref("appHide", false));
    }

    @Test
    public void dragMovesWindowAndSavesPositionPerOrientation() {
        ToolboxOverlayView view = startService().get().getOverlayView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // Down at (10, 10) and move to (110, 210) is a delta of (100, 200); the window follows it
        // to (100, 200), and on release that point is saved under the portrait keys.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 210));
        assertEquals(Arrays.asList(100, 200), Arrays.asList(params.x, params.y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 210));
        assertEquals(Arrays.asList(100, 200), Arrays.asList(Utils.getIntPref("keyX_ver"), Utils.getIntPref("keyY_ver")));

        params.x = 5;
        // The restorePosition broadcast reads the saved x back, overwriting the 5 set just before.
        app.sendBroadcast(new Intent("restorePosition"));
        idle();
        assertEquals(100, params.x);

        // No landscape position has been saved, so x is 0; turning back to portrait loads the
        // saved (100, 200) again.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(0, params.x);
        RuntimeEnvironment.setQualifiers("+port");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(Arrays.asList(100, 200), Arrays.asList(params.x, params.y));
    }

    /** Long-presses the circle, opens the option menu it asks for and releases over (x, y). */
    private OptionActivity releaseOverOptionMenu(View view, float x, float y) {
        // The long press starts OptionActivity with the circle's height; the test builds that
        // activity from the same intent, so moves that the overlay passes on reach a real
        // instance, and the release finishes it.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        waitFor(1000);
        Intent intent = nextActivity();
        assertEquals(OptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(view.findViewById(R.id.circleLayout).getHeight(), intent.getIntExtra("circleHeight", -1));
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
        idle();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        idle();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle();
        assertTrue(option.isFinishing());
        return option;
    }

    @Test
    public void longPressOpensOptionMenuAndReleaseOverSettingsOpensThem() {
        ToolboxOverlayView view = startService().get().getOverlayView();
        // (20, 20) falls on option_left, which opens the settings.
        OptionActivity option = releaseOverOptionMenu(view, 20, 20);
        assertTrue(option.findViewById(R.id.option_left).isPressed());
        assertFalse(option.findViewById(R.id.option_right).isPressed());
        assertEquals(SettingsTabsActivity.class.getName(), nextActivityClass());
    }

    @Test
    public void releaseOverCloseHideOrElsewhereActsByPlace() {
        ToolboxOverlayView view = startService().get().getOverlayView();
        // (300, 20) falls on the close option, which starts the activity that stops the service.
        releaseOverOptionMenu(view, 300, 20);
        assertEquals(ToolboxOverlayKillServiceActivity.class.getName(), nextActivityClass());

        // (100, 250) is on neither option, so the window moves to the release point less the 10 px
        // offset of the first touch, giving (90, 240), and the toolbox stays shown.
        releaseOverOptionMenu(view, 100, 250);
        assertEquals(Arrays.asList(90, 240), Arrays.asList(Utils.getIntPref("keyX_ver"), Utils.getIntPref("keyY_ver")));
        assertFalse(Utils.getBoolPref("appHide", false));

        // (100, 460) falls on the hide option, which sets appHide.
        releaseOverOptionMenu(view, 100, 460);
        assertTrue(Utils.getBoolPref("appHide", false));
    }

    @Test
    public void longPressHidesToolboxWithHideOnLongPress() {
        // With this preference a long press hides the toolbox at once, and no option menu is
        // started.
        Utils.putBoolPref("c_hideOnLongPress", true);
        ToolboxOverlayView view = startService().get().getOverlayView();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        waitFor(1000);
        assertNull(nextActivity());
        assertTrue(Utils.getBoolPref("appHide", false));
    }

    @Test
    public void refreshShowsNewListAndScreenOnShowsFullColourThenDims() {
        Utils.saveShortcutList(app, shortcuts(shortcut("hideApp", true), shortcut("homeApp", true)));
        ToolboxOverlayView view = startService().get().getOverlayView();
        tap(view);
        ListView list = (ListView) view.findViewById(R.id.pinnedList);
        // Saving a new list while it is open refreshes the visible list, once the looper has run,
        // from two rows to three.
        Utils.saveShortcutList(app, shortcuts(shortcut("hideApp", true), shortcut("homeApp", true), shortcut("memoApp", true)));
        idle();
        assertEquals(3, list.getChildCount());

        // The second tap closes the list; 2000 ms later the white circle is drawn at 40 percent
        // alpha.
        tap(view);
        waitFor(2000);
        int dimmed = Utils.withAlphaPercent(0xFFFFFF, 40);
        assertEquals(dimmed, circleColor(view));
        // Turning the screen on brings back full opacity, and the dimming timer starts again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(0xFFFFFFFF, circleColor(view));
        waitFor(2000);
        assertEquals(dimmed, circleColor(view));
    }

    @Test
    public void launchingShortcutUnlocksScreenOnlyWithShowOnLockScreen() {
        // Without showOnProguard a launch leaves the keyguard on; with it the keyguard is turned
        // off, and turning the screen off turns it back on.
        Utils.saveShortcutList(app, shortcuts(shortcut("homeApp", true)));
        ToolboxOverlayView view = startService().get().getOverlayView();
        ListView list = (ListView) view.findViewById(R.id.pinnedList);
        tap(view);
        tap(list.getChildAt(0));
        assertTrue(shadowOf(ToolboxApplication.keyguardLock).isEnabled());

        Utils.putBoolPref("showOnProguard", true);
        tap(view);
        tap(list.getChildAt(0));
        assertFalse(shadowOf(ToolboxApplication.keyguardLock).isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(shadowOf(ToolboxApplication.keyguardLock).isEnabled());
    }

    @Test
    public void hiddenToolboxHasNoOverlayAndItsNotificationShowsItAgain() throws Exception {
        // Hiding the toolbox also starts the service, which then runs with no overlay and with the
        // notification's hidden text.
        Utils.setAppHiddenState(true, true);
        assertEquals(ToolboxOverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<ToolboxOverlayService> hidden = startService();
        assertNull(hidden.get().getOverlayView());
        Notification notification = shadowOf(hidden.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_text_hidden), shadowOf(notification).getContentText());

        // Sending the notification's intent clears appHide, so a service created after the hidden
        // one is destroyed shows its overlay again.
        notification.contentIntent.send();
        idle();
        assertFalse(Utils.getBoolPref("appHide", true));
        hidden.destroy();
        assertNotNull(startService().get().getOverlayView());
    }

    @Test
    public void hideInLandscapeHidesOnTurnAndShowsBackInPortrait() {
        // With c_hideLandscape, turning to landscape sets appHide, and a service created while it
        // is set has no overlay; turning back to portrait clears it.
        Utils.putBoolPref("c_hideLandscape", true);
        ServiceController<ToolboxOverlayService> shown = startService();
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertTrue(Utils.getBoolPref("appHide", false));

        shown.destroy();
        assertNull(startService().get().getOverlayView());
        RuntimeEnvironment.setQualifiers("+port");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertFalse(Utils.getBoolPref("appHide", true));
    }
}
