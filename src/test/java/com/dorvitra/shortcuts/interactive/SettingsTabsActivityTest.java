/*
 * Robolectric tests of the settings screen: switching tabs, picking shortcuts in the first tab,
 * marking them in the hide list, the controls of the other-settings tab and the options menu. Each
 * test resets the app through TestSupport and opens a fresh activity with open. Views are found by
 * id across all three tabs, since every fragment stays attached and only visibility differs.
 * Results are read back through preferences, the application's shortcut list, toasts, dialogs and
 * recorded intents, with idle run after clicks so posted work has finished.
 */
package com.dorvitra.shortcuts.interactive;

import static com.dorvitra.shortcuts.interactive.TestSupport.clickRow;
import static com.dorvitra.shortcuts.interactive.TestSupport.idle;
import static com.dorvitra.shortcuts.interactive.TestSupport.nextActivity;
import static com.dorvitra.shortcuts.interactive.TestSupport.nextActivityClass;
import static com.dorvitra.shortcuts.interactive.TestSupport.shortcut;
import static com.dorvitra.shortcuts.interactive.TestSupport.shortcuts;
import static com.dorvitra.shortcuts.interactive.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.activities.SettingsTabsActivity;
import com.dorvitra.shortcuts.interactive.activities.ToolboxOverlayKillServiceActivity;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabsActivityTest {

    private static final String PRO_MARKET = "market://details?id=com.dorvitra.shortcuts.pro";
    private ToolboxApplication app;
    private SettingsTabsActivity activity;

    @Before
    public void setUp() {
        app = TestSupport.reset();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsTabsActivity.class).setup().get();
    }

    /** The list in the tab that holds the given view. */
    private ListView listBeside(int viewId) {
        // Both tabs use the id appList, so the search starts from the given view's parent to reach
        // the list in that view's own tab.
        return (ListView) ((View) activity.findViewById(viewId).getParent()).findViewById(R.id.appList);
    }

    /**
     * isShown is false for views inside a hidden fragment, so the result tells which tab is
     * visible.
     */
    private List<Boolean> shown(int... viewIds) {
        List<Boolean> shown = new ArrayList<Boolean>();
        for (int id : viewIds) {
            shown.add(activity.findViewById(id).isShown());
        }
        return shown;
    }

    @Test
    public void tabsShowOneFragmentEach() {
        open();
        // One view from each tab: the promo button from the first, the hide list promo from the
        // second and the color button from the third.
        assertEquals(Arrays.asList(true, false, false), shown(R.id.promo_button, R.id.hide_list_promo, R.id.btColor));
        activity.findViewById(R.id.tab_hide_list).performClick();
        idle();
        assertEquals(Arrays.asList(false, true, false), shown(R.id.promo_button, R.id.hide_list_promo, R.id.btColor));
        activity.findViewById(R.id.tab_other).performClick();
        idle();
        assertEquals(Arrays.asList(false, false, true), shown(R.id.promo_button, R.id.hide_list_promo, R.id.btColor));
    }

    @Test
    public void pickedShortcutsAreSavedUpToTheLimitAndShowInTheHideList() throws Exception {
        TestSupport.installApp("com.example.zeta", "zeta");
        TestSupport.installApp("com.example.alpha", "Alpha");
        open();
        ListView list = listBeside(R.id.promo_button);
        // The adapter arrives later, so the test waits up to 100 rounds of 20 ms, about two
        // seconds, and runs queued main-thread work after each sleep.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        List<String> names = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PInfo) list.getAdapter().getItem(i)).packageName);
            labels.add(((PInfo) list.getAdapter().getItem(i)).label.toLowerCase());
        }
        // Seven built-in actions come first in a fixed order. The installed apps must follow,
        // sorted by lower-cased label, so "Alpha" comes before "zeta".
        assertEquals(Arrays.asList("hideApp", "homeApp", "removeApp", "toggleRotation", "toggleWIFI", "toggleBluetooth",
                "toggleRecent"), names.subList(0, 7));
        List<String> appLabels = new ArrayList<String>(labels.subList(7, labels.size()));
        Collections.sort(appLabels);
        assertEquals(appLabels, labels.subList(7, labels.size()));
        assertTrue(names.containsAll(Arrays.asList("com.example.zeta", "com.example.alpha")));

        // Six picks against a limit of five: the sixth shows the selection_limit toast and is not
        // added, leaving the first five in click order.
        for (int i = 0; i < 6; i++) {
            clickRow(list, i);
        }
        assertEquals(app.getString(R.string.selection_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(names.subList(0, 5), Arrays.asList(app.shortcutList.get(0).packageName, app.shortcutList.get(1).packageName,
                app.shortcutList.get(2).packageName, app.shortcutList.get(3).packageName, app.shortcutList.get(4).packageName));
        assertTrue(Utils.getStringPref("shortcutMap").contains("toggleWIFI"));
        // Clicking a picked row again removes it from memory and from the saved shortcutMap.
        clickRow(list, 0);
        assertEquals(4, app.shortcutList.size());
        assertFalse(Utils.getStringPref("shortcutMap").contains("hideApp"));

        activity.findViewById(R.id.tab_hide_list).performClick();
        idle();
        // The hide list must show the four shortcuts left after the tab click.
        assertEquals(4, listBeside(R.id.hide_list_promo).getChildCount());

        activity.findViewById(R.id.promo_button).performClick();
        assertEquals(PRO_MARKET, nextActivity().getDataString());
    }

    @Test
    public void hideListMarksShortcutsOnlyWhenPromoted() {
        Utils.saveShortcutList(app, shortcuts(shortcut("homeApp", true), shortcut("memoApp", true)));
        open();
        // Without the promoted flag, a tap on the hide list opens the pro listing and leaves the
        // system flag unset.
        tap(listBeside(R.id.hide_list_promo));
        assertEquals(PRO_MARKET, nextActivity().getDataString());
        assertFalse(app.shortcutList.get(0).system);

        Utils.putBoolPref("promoted", true);
        open();
        ListView list = listBeside(R.id.hide_list_promo);
        // With promoted set, clicking row 1 sets that shortcut's system flag and saves it as
        // "system":true; a second click clears it.
        clickRow(list, 1);
        assertTrue(app.shortcutList.get(1).system);
        assertTrue(Utils.getStringPref("shortcutMap").contains("\"system\":true"));
        clickRow(list, 1);
        assertFalse(app.shortcutList.get(1).system);
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Sets the progress and then calls onStopTrackingTouch directly, the point at which the test
     * expects the value to be saved.
     */
    private void release(int seekBarId, int progress) {
        SeekBar seekBar = (SeekBar) activity.findViewById(seekBarId);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void otherSettingsControlsWriteTheirPreferences() {
        open();
        click(R.id.btColor);
        // The test reaches the picker's controls by child position: child 3 is a seek bar set to 0
        // and child 5 is clicked to save the color.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) picker.getChildAt(3)).setProgress(0);
        picker.getChildAt(5).performClick();
        assertEquals(0xFFFF00FF, Utils.getIntPref("toolbox_color"));
        click(R.id.btReset);
        assertEquals(0xFFFFFF, Utils.getIntPref("toolbox_color"));

        release(R.id.transparencySeekBar, 70);
        release(R.id.sizeSeekBar, 30);
        assertEquals(Arrays.asList(70, 30), Arrays.asList(Utils.getIntPref("c_transparency"), Utils.getIntPref("c_size")));

        // boxes and keys pair up by index. After one click the first two must read false and the
        // last four true. Each is read with the opposite default, so a click that wrote nothing
        // fails, and the box's checked state must match the stored value.
        int[] boxes = {R.id.animationCheckBox, R.id.vibrationCheckBox, R.id.hideLandscapeCheckBox, R.id.hideOnLongPressCheckBox,
                R.id.showOnProguardCheckBox, R.id.lockOnScreenCheckBox};
        String[] keys = {"c_animation", "c_vibration", "c_hideLandscape", "c_hideOnLongPress", "showOnProguard", "lockOnScreen"};
        for (int i = 0; i < boxes.length; i++) {
            click(boxes[i]);
            assertEquals(keys[i], ((CheckBox) activity.findViewById(boxes[i])).isChecked(), Utils.getBoolPref(keys[i], i < 2));
            assertEquals(keys[i], i >= 2, Utils.getBoolPref(keys[i], i < 2));
        }

        // Choosing deactivated opens the same close screen that the removeApp shortcut opens.
        click(R.id.deactivatedRadio);
        assertEquals(ToolboxOverlayKillServiceActivity.class.getName(), nextActivityClass());
    }

    @Test
    public void keepAsServiceIsTurnedOffOnlyOnYes() {
        open();
        // Unticking keep-as-service asks first: No leaves the box ticked and the preference true,
        // and only Yes writes false.
        click(R.id.keepAsServiceCheckBox);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.keep_service_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((CheckBox) activity.findViewById(R.id.keepAsServiceCheckBox)).isChecked());
        assertTrue(Utils.getBoolPref("c_keep_as_service", false));

        click(R.id.keepAsServiceCheckBox);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(Utils.getBoolPref("c_keep_as_service", true));
    }

    @Test
    public void infoMenuItemShowsInfoDialog() {
        open();
        // A RoboMenu collects the items, and onCreatePanelMenu reaches the activity's
        // onCreateOptionsMenu to fill it.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.getItem(0);
        assertEquals(app.getString(R.string.info_dialog), item.getTitle());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        assertEquals(app.getString(R.string.info_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
