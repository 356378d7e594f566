/*
 * Shows the application's shortcut list with a checkbox on each row. Toggling a row sets that
 * entry's system flag and saves the whole list through Utils. The adapter is bound straight to
 * shortcutList, and refreshList lets callers invalidate it after that list changes.
 */
package com.dorvitra.shortcuts.interactive.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.adapters.AppListAdapter;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.util.ArrayList;
import java.util.List;

public class HideToolboxListFragment extends Fragment {
    private static final String TAG = HideToolboxListFragment.class.getName();
    private ListView listView;
    AppListAdapter adapter = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_list, container, false);

        listView = view.findViewById(R.id.appList);
        // items is the shared list itself, so a tap edits the application's entries directly
        // before a copy is saved.
        final List<PInfo> items = ((ToolboxApplication) getActivity().getApplication()).shortcutList;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                CheckBox checkBox = view.findViewById(R.id.checkbox);
                checkBox.setChecked(!checkBox.isChecked());
                items.get(position).system = checkBox.isChecked();
                Utils.saveShortcutList((ToolboxApplication) getActivity().getApplication(), new ArrayList<>(items));
            }
        });
        // Mode -1 is passed here, unlike the checked count given by the settings list.
        adapter = new AppListAdapter(getActivity(), items, -1);
        listView.setAdapter(adapter);
        Utils.applyTouchLimit(listView);

        Utils.isProVersion();
        // The promo button is hidden only when Utils reports the user as promoted.
        if (Utils.isPromoted()) {
            View promoButton = view.findViewById(R.id.hide_list_promo);
            promoButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Invalidates the adapter once onCreateView has created it; any exception is ignored.
     */
    public final void refreshList() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
            }
        } catch (Exception ignore) {
        }
    }

}
