/*
 * Walks through the app's launch as the platform would. It resolves the launcher activity, sets it
 * up, then keeps opening whichever activity was started next until an activity starts none. Before
 * each activity, and once more at the end, runServices brings the running services in line with
 * what the app requested. It keeps their controllers by class name, so each service is created
 * once and destroyed when stopped. Finally it prints the visible texts of the front activity and
 * the class of each window root, including overlay windows that services added.
 */
package com.dorvitra.shortcuts.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's start on its host here, Robolectric: does what Android does on a tap on the launcher
 * icon, and no more. Run with {@code mvn test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Running services keyed by class name; while a name is present, further start requests for it
     * are ignored.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        ShadowApplication host = shadowOf(app);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; with no launcher activity in the package, get(0) throws and the
        // test fails.
        ResolveInfo resolved = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // setClassName returns the same intent, so launcher and next are one object.
        Intent next = launcher.setClassName(app, resolved.activityInfo.name);
        Activity front = null;
        // Each round settles services, creates, starts and resumes the next activity, runs posted
        // main-thread work and reads the next started activity.
        while (next != null) {
            runServices(host);
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("started " + front.getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
            next = host.getNextStartedActivity();
        }
        runServices(host);
        shadowOf(Looper.getMainLooper()).idle();

        // front is the last activity set up; it cannot be null here, since the loop runs at least
        // once.
        System.out.println("screen in front, " + front.getClass().getSimpleName() + ":");
        printTexts(front.getWindow().getDecorView());
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            System.out.println("window: " + WindowManagerGlobal.getInstance().getRootView(name).getClass().getName());
        }
    }

    /** Stops the services that were stopped, then creates those asked for that are not running. */
    private void runServices(ShadowApplication host) throws Exception {
        Intent intent;
        // Stops are handled before starts, so a service stopped and started within one round is
        // created anew.
        while ((intent = host.getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
        }
        // The keys are copied first because stopService removes entries from the map during the
        // loop.
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
            }
        }
        while ((intent = host.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // Calls create and then startCommand with flags 0 and start id 1, as for a first
                // start, passing the requested intent so the service sees its extras.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1));
                System.out.println("started " + name);
            }
        }
    }

    /**
     * Destroys the service if it is running; a name that is not in the map is ignored.
     */
    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk, so nothing beneath it is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
