/*
 * Shows the settings screen as three fragments stacked in one container, with only the selected
 * one visible. onCreate adds all three in one transaction, shows the first and wires each tab
 * button to selectTab with its index. The fragments stay attached while hidden, so their state
 * survives switching tabs. The options menu has one entry, and choosing it opens the info dialog.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.fragments.ApplicationsSettingsFragment;
import com.dorvitra.shortcuts.interactive.fragments.HideToolboxListFragment;
import com.dorvitra.shortcuts.interactive.fragments.OtherSettingsFragment;

/**
 * The settings screen: three tabs, each showing one of the settings fragments.
 */
public class SettingsTabsActivity extends FragmentActivity {

    private Fragment[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below, so fragments saved by an earlier instance are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_settings_tabs);

        final HideToolboxListFragment hideListFragment = new HideToolboxListFragment();
        // The order must match the buttons array below: index 0 is the applications tab, 1 the
        // hide list and 2 the other settings.
        tabs = new Fragment[]{new ApplicationsSettingsFragment(), hideListFragment, new OtherSettingsFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            transaction.add(R.id.tab_content, tab);
        }
        transaction.commit();
        // This second transaction is committed after the add, and both run in commit order, so
        // show and hide act on fragments that are already added.
        selectTab(0);

        int[] buttons = {R.id.tab_shortcuts, R.id.tab_hide_list, R.id.tab_other};
        for (int i = 0; i < buttons.length; i++) {
            // Each listener gets its own final copy of the loop index.
            final int index = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    // the picks in the first tab change the list that the hide list shows
                    if (tabs[index] == hideListFragment) {
                        hideListFragment.refreshList();
                    }
                }
            });
        }
    }

    /**
     * Shows the fragment at index and hides every other; an index outside 0..2 would hide all
     * three.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.info_dialog);
        return true;
    }

    /**
     * Every item opens the info dialog, since the menu has only the one entry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utils.showInfoDialog(this);
        return true;
    }
}
