/*
 * Binds each PInfo to a row with a title, icon and checkbox, inflating a row only when no recycled
 * view is given. The mode set at construction decides how the icon and checkbox are filled. In
 * mode -1, icons come from the package manager or Utils.setAppIcon and the checkbox shows the
 * system flag; in every other mode, the item's stored icon and checked flag are used. Item ids are
 * list positions.
 */
package com.dorvitra.shortcuts.interactive.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<PInfo> items;
	private PackageManager packageManager;
	public int mode = 0;
		
	public AppListAdapter(Context context, List<PInfo> items, int mode) {
		this.packageManager = context.getPackageManager();
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mode = mode;
	}
		
	public int getCount() {
		return items.size();
		}
		
	public Object getItem(int position) {
		return items.get(position);
		}
		
	public long getItemId(int position) {
		return position;
		}
		
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.applistitem, parent, false);
		}
		PInfo info = items.get(position);
		
		// Entries that are both hidden and visible get the disabled background. Every other row
		// resets to the selector, because a recycled view keeps its previous background.
		if (info.hidden && info.visible)
			convertView.setBackgroundResource(R.color.input_disabled);
		else
			convertView.setBackgroundResource(R.drawable.list_selector);
			
		((TextView)convertView.findViewById(R.id.app_title)).setText(info.label);
		
		if (mode == -1) {
			// A NameNotFoundException, thrown when the package is not installed, leaves the icon
			// empty.
			try {
				// Non-hidden entries use their installed icon. Hidden entries marked visible use
				// Utils.setAppIcon, and other hidden entries fall back to the package icon.
				if (!info.hidden) {
					((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(items.get(position).packageName));
				} else {
					if (info.visible)
						Utils.setAppIcon(convertView.findViewById(R.id.app_icon), info);
					else
						((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(items.get(position).packageName));
				}
			} catch (PackageManager.NameNotFoundException e) {
				((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(null);
				}
			// In this mode the checkbox reflects the system flag, not checked.
			CheckBox checkBox = convertView.findViewById(R.id.checkbox);
			checkBox.setChecked(info.system);
		} else {
			((ImageView)convertView.findViewById(R.id.app_icon)).setImageDrawable(info.icon);
			CheckBox checkBox = convertView.findViewById(R.id.checkbox);
			checkBox.setChecked(info.checked);
			}
		return convertView;
	}
}
