/*
 * Lets the user choose which installed apps and built-in actions appear as shortcuts. onCreateView
 * inflates the list and starts LoadEdit. In the background, LoadEdit builds the row list, marks
 * rows already in the application's shortcutList and creates the adapter; onPostExecute then hides
 * the progress bar and attaches that adapter. Each row tap toggles its checkbox and keeps
 * selectedApps, the row's checked flag and the adapter's mode counter in step. The selection is
 * saved after every tap except one refused by the selection limit.
 */
package com.dorvitra.shortcuts.interactive.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.adapters.AppListAdapter;
import com.dorvitra.shortcuts.interactive.comparator.PInfoComparator;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationsSettingsFragment extends Fragment {
    static final String TAG = ApplicationsSettingsFragment.class.getName();
    /**
     * Null until LoadEdit finishes, and stays null if loading throws.
     */
    AppListAdapter adapter = null;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Full row list: seven built-in actions followed by sorted apps. Click positions index into it
     * because the adapter is built over this same list.
     */
    List<PInfo> apps = null;
    /**
     * Selection in tap order, copied from shortcutList during loading. This list, not
     * shortcutList, is edited by clicks and then saved.
     */
    List<PInfo> selectedApps;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_settings, container, false);

        View promoButton = view.findViewById(R.id.promo_button);

        Utils.isProVersion();
        // The promo button is made visible without any condition, and tapping it opens the pro
        // listing through Utils.
        promoButton.setVisibility(View.VISIBLE);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openProMarket(getActivity());
            }
        });

        listView = view.findViewById(R.id.appList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                CheckBox checkBox = view.findViewById(R.id.checkbox);
                // Unchecking removes the row from the selection, clears its flag and decrements
                // mode, which counts checked rows.
                if (checkBox.isChecked()) {
                    selectedApps.remove(apps.get(position));
                    checkBox.setChecked(false);
                    apps.get(position).checked = false;
                    adapter.mode--;
                } else {
                    // A row already in the selection whose checkbox is unchecked is left as is,
                    // but the list is still saved below.
                    if (!selectedApps.contains(apps.get(position))) {
                        Utils.isProVersion();
                        // Users who are not promoted are capped at five selections. For example, a
                        // sixth tap shows a toast and returns before anything is saved.
                        if (!Utils.isPromoted() && selectedApps.size() >= 5) {
                            Toast.makeText(ToolboxApplication.appContext, ApplicationsSettingsFragment.this.getString(R.string.selection_limit), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            selectedApps.add(apps.get(position));
                            checkBox.setChecked(true);
                            apps.get(position).checked = true;
                            adapter.mode++;
                        }
                    }
                }

                // Persists a copy of the selection, so later edits to selectedApps do not change
                // the saved list object.
                Utils.saveShortcutList((ToolboxApplication) getActivity().getApplication(), new ArrayList<>(selectedApps));
            }
        });

        progressBar = view.findViewById(R.id.progressBar);

        // apps, selectedApps and adapter are only assigned once this task runs, so they are null
        // until then.
        new LoadEdit(this, getActivity()).execute();

        return view;
    }

    /**
     * Static task that keeps an explicit fragment reference. doInBackground fills the fragment's
     * lists and adapter, and onPostExecute binds them on the UI thread.
     */
    public static class LoadEdit extends AsyncTask<Void, Void, Void> {

        private final ApplicationsSettingsFragment fragment;
        ProgressDialog progressDialog = null;
        private Context context;

        /**
         * context is used only to build the adapter.
         */
        private LoadEdit(ApplicationsSettingsFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List<PInfo> installedApps = null;
                int checkedCount = 0;
                List<ApplicationInfo> packages = fragment.getActivity().getPackageManager().getInstalledApplications(0);
                installedApps = new ArrayList<PInfo>();
                PackageManager pm = fragment.getActivity().getPackageManager();

                for (ApplicationInfo info : packages) {
                    // Updated system apps are always listed. Other system apps are listed only if
                    // they have a launch intent or are the phone package, which is added hidden
                    // and not visible. All non-system apps are listed.
                    if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        installedApps.add(Utils.toPInfo(info, pm));
                    } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        if (pm.getLaunchIntentForPackage(info.packageName) != null || info.packageName.equals("com.android.phone")) {
                            PInfo application = Utils.toPInfo(info, pm);
                            installedApps.add(application);
                            if (info.packageName.equals("com.android.phone")) {
                                application.hidden = true;
                                application.visible = false;
                            }
                        }
                    } else {
                        installedApps.add(Utils.toPInfo(info, pm));
                    }
                }

                // The same list object is sorted and prefixed below, so fragment.apps sees those
                // changes.
                fragment.apps = installedApps;
                ToolboxApplication app = (ToolboxApplication) ToolboxApplication.appContext;
                // Called before shortcutList is copied and checked against, so both steps see its
                // result.
                Utils.removeUnavailableApps(app);
                fragment.selectedApps = new ArrayList<>(app.shortcutList);
                for (PInfo item : fragment.apps) {
                    // Membership uses PInfo equality. checkedCount ends up as the number of
                    // pre-checked rows and becomes the adapter's initial mode.
                    if (app.shortcutList.contains(item)) {
                        item.checked = true;
                        checkedCount++;
                    }
                }
                // Sorting runs before the built-in entries are inserted, so those entries keep a
                // fixed order and are not alphabetised.
                Collections.sort(fragment.apps, new PInfoComparator());

                // Each built-in action is a hidden PInfo with a reserved packageName. It is
                // pre-checked and counted when shortcutList holds an equal entry.
                PInfo hideApp = new PInfo();
                hideApp.hidden = true;
                hideApp.label = fragment.getString(R.string.hide_toolbox);
                hideApp.packageName = "hideApp";
                hideApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_hide);
                if (app.shortcutList.contains(hideApp)) {
                    hideApp.checked = true;
                    checkedCount++;
                }
                PInfo homeApp = new PInfo();
                homeApp.hidden = true;
                homeApp.label = fragment.getString(R.string.start_home);
                homeApp.packageName = "homeApp";
                homeApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_homeplus);
                if (app.shortcutList.contains(homeApp)) {
                    homeApp.checked = true;
                    checkedCount++;
                }
                PInfo removeApp = new PInfo();
                removeApp.hidden = true;
                removeApp.label = fragment.getString(R.string.remove_shortcut);
                removeApp.packageName = "removeApp";
                removeApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_remove);
                // Of the built-in actions, only the remove entry sets visible here.
                removeApp.visible = true;
                if (app.shortcutList.contains(removeApp)) {
                    removeApp.checked = true;
                    checkedCount++;
                }
                PInfo wifiApp = new PInfo();
                wifiApp.hidden = true;
                wifiApp.label = fragment.getString(R.string.toggle_wifi);
                wifiApp.packageName = "toggleWIFI";
                wifiApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_wifi);
                if (app.shortcutList.contains(wifiApp)) {
                    wifiApp.checked = true;
                    checkedCount++;
                }
                PInfo rotateApp = new PInfo();
                rotateApp.hidden = true;
                rotateApp.label = fragment.getString(R.string.toggle_rotation);
                rotateApp.packageName = "toggleRotation";
                rotateApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_rotate);
                if (app.shortcutList.contains(rotateApp)) {
                    rotateApp.checked = true;
                    checkedCount++;
                }
                PInfo bluetoothApp = new PInfo();
                bluetoothApp.hidden = true;
                bluetoothApp.label = fragment.getString(R.string.toggle_bluetooth);
                bluetoothApp.packageName = "toggleBluetooth";
                bluetoothApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_bluetooth);
                if (app.shortcutList.contains(bluetoothApp)) {
                    bluetoothApp.checked = true;
                    checkedCount++;
                }
                PInfo recentApp = new PInfo();
                recentApp.hidden = true;
                recentApp.label = fragment.getString(R.string.recent_toggle_label);
                recentApp.packageName = "toggleRecent";
                recentApp.icon = fragment.getResources().getDrawable(R.drawable.ic_shortcut_recent);
                if (app.shortcutList.contains(recentApp)) {
                    recentApp.checked = true;
                    checkedCount++;
                }

                // Built-in actions are listed ahead of the installed apps
                fragment.apps.add(0, hideApp);
                // Each insert at its index shifts later rows. The final order is hide, home,
                // remove, rotate, wifi, bluetooth, recent, then the apps.
                fragment.apps.add(1, homeApp);
                fragment.apps.add(2, removeApp);
                fragment.apps.add(3, rotateApp);
                fragment.apps.add(4, wifiApp);
                fragment.apps.add(5, bluetoothApp);
                fragment.apps.add(6, recentApp);


                // mode starts at checkedCount. For example, two saved apps plus the wifi toggle
                // give 3.
                fragment.adapter = new AppListAdapter(context, fragment.apps, checkedCount);

            } catch (Exception e) {
                // Any failure is only logged; adapter is then left unset, and onPostExecute
                // attaches that null adapter after hiding the progress bar.
                Log.d(TAG, "error", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                // Runs on the UI thread after the background step. Hiding the bar before attaching
                // the adapter reveals the list, and any exception is logged and swallowed.
                fragment.progressBar.setVisibility(View.GONE);

                fragment.listView.setAdapter(fragment.adapter);

                super.onPostExecute(result);

            } catch (Exception e) {
                Log.d(TAG, "error", e);
            }

        }

    }


}
