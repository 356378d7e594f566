package com.dorvitra.shortcuts.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorvitra.shortcuts.interactive.objects.PInfo;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: the app, launchable packages, shortcuts, touches and the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /** The app, with the static state that lives across tests set back. */
    static ToolboxApplication reset() {
        ToolboxOverlayService.instance = null;
        ToolboxApplication.keyguardEnabled = true;
        return app();
    }

    static ToolboxApplication app() {
        return (ToolboxApplication) RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a launcher activity, as the package manager would list it. */
    static void installApp(String packageName, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static PInfo shortcut(String packageName, boolean builtIn) {
        PInfo info = new PInfo();
        info.packageName = packageName;
        info.label = packageName;
        info.hidden = builtIn;
        return info;
    }

    static List<PInfo> shortcuts(PInfo... infos) {
        List<PInfo> list = new ArrayList<PInfo>();
        for (PInfo info : infos) {
            list.add(info);
        }
        return list;
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app asked Android to start, or null. */
    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String nextActivityClass() {
        return nextActivity().getComponent().getClassName();
    }

    /** Clicks a list's row as the list does, with the row view that its adapter makes. */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void tap(View view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        idle();
    }
}
