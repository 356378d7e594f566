/*
 * Adapter for a reorderable entry list. Rows show a title, an icon and a drag handle, with the
 * checkbox hidden. removeItem and insertItem change the backing list directly: a caller moving an
 * entry removes it, inserts it at the target position and refreshes the list itself. Icons come
 * from the package manager for non-hidden entries and for hidden entries that are not visible, and
 * from Utils.setAppIcon for hidden entries that are visible.
 */
package com.dorvitra.shortcuts.interactive.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.util.List;

public class AppSortAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<PInfo> items;
	private PackageManager packageManager;
	public int mode = 0;
		
	public AppSortAdapter(Context context, List<PInfo> items) {
		this.packageManager = context.getPackageManager();
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mode = 0;
	}
	
	public final PInfo getPInfo(int position){
		return items.get(position);
	}
	
	/**
	 * Removes the first equal element only; a PInfo that is not in the list leaves the list
	 * unchanged.
	 */
	public final void removeItem(PInfo i) {
		items.remove(i);
	}
	
	/**
	 * position must be from 0 to the current size. Any other value makes List.add throw
	 * IndexOutOfBoundsException.
	 */
	public final void insertItem(PInfo info, int position) {
		items.add(position, info);
	}
	
	@Override
	public int getCount() {
		return items.size();
		}
		
	@Override
	public Object getItem(int position) {
		return this.getPInfo(position);
		}
		
	@Override
	public long getItemId(int position) {
		return position;
		}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.applistitem, parent, false);
			}
		PInfo info = items.get(position);
		
		((TextView)convertView.findViewById(R.id.app_title)).setText(info.label);
		
		
		// A NameNotFoundException for a package that is not installed leaves the icon empty.
		try {
			if (!info.hidden) {
				((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(items.get(position).packageName));
			} else {
				if (!info.visible)
					((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(items.get(position).packageName));
				else
					Utils.setAppIcon(convertView.findViewById(R.id.app_icon), info);
			}
		} catch (PackageManager.NameNotFoundException e) {
			((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(null);
			}
		// Set on every bind because the same row layout is also used elsewhere with the checkbox
		// shown.
		convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
		convertView.findViewById(R.id.sort_drag_icon).setVisibility(View.VISIBLE);
		return convertView;
	}
}
