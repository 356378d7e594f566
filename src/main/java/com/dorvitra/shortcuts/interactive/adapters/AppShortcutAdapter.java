/*
 * Adapter for a ListView of entry icons that launches an entry when its icon is tapped. Each icon
 * is cached by package name after its first load, so later binds skip the package manager. Each
 * bound icon gets an OpenAppClickListener, and all of these listeners share savedScrollY with the
 * adapter. On touch-up, an entry launches only if the list's scroll offset still equals the saved
 * one; a touch that ends after scrolling just records the new offset.
 */
package com.dorvitra.shortcuts.interactive.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.objects.PInfo;
import com.dorvitra.shortcuts.interactive.services.ToolboxOverlayService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppShortcutAdapter extends BaseAdapter {


	public final static String TAG = AppShortcutAdapter.class.getName();
	
	Context context = null;
	LayoutInflater inflater = null;
	LinearLayout container;
	List<PInfo> items;
	/**
	 * The last scroll offset seen. It is compared on touch-up to tell a tap from a scroll.
	 */
	int savedScrollY = 0;
	ListView listView;
	
	private PackageManager packageManager;
	/**
	 * Grows with each distinct package name that is bound and is never cleared here, so entries
	 * that share a package share one icon.
	 */
	private Map<String,Drawable> iconCache = new HashMap<String, Drawable>();
	
	public AppShortcutAdapter(Context context, ListView listView, List<PInfo> items, LinearLayout container) {
		this.packageManager = context.getPackageManager();
		this.items = items;
		this.context  = context;
		this.container = container;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		// Starts from the list's current offset so the first tap counts as a tap at rest.
		savedScrollY = listView.getScrollY();
	}
	
	public final void saveScrollPosition(){
		savedScrollY = listView.getScrollY();
	}
	
	/**
	 * True when rows remain below the last visible one. For example, 10 items with last visible
	 * position 7 gives 8 < 10, so the result is true.
	 */
	public final boolean hasMoreItems(){
		return (listView.getLastVisiblePosition()+1) < items.size(); 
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
		PInfo info = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_item_layout, parent, false);
			holder = new ViewHolder();

			holder.icon = convertView.findViewById(R.id.app_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any failure, such as a missing package, blanks the icon and caches nothing, so the load
		// is retried on the next bind.
		try {
			if (iconCache.containsKey(info.packageName)){
				holder.icon.setImageDrawable(iconCache.get(info.packageName));	
			}else{
				if (!info.hidden) {
					holder.icon.setImageDrawable(packageManager.getApplicationIcon(info.packageName));
				} else {
					if (!info.visible)
						holder.icon.setImageDrawable(packageManager.getApplicationIcon(info.packageName));
					else
						Utils.setAppIcon(holder.icon, info);
				}
				// Caches whatever drawable ended up in the view, including one set by
				// Utils.setAppIcon.
				iconCache.put(info.packageName, holder.icon.getDrawable());
			}
		}catch(Exception e){
			holder.icon.setImageDrawable(null);
		}
		// A new listener on every bind ties the touch to the entry this recycled row now shows.
		holder.icon.setOnTouchListener(new OpenAppClickListener(info));

		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView icon;
	}

	/**
	 * Opens the app or runs the shortcut when a touch ends without the list having scrolled.
	 */
	public class OpenAppClickListener implements View.OnTouchListener {
		PInfo info;

		public OpenAppClickListener(PInfo info) {
			this.info = info;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			try {
				if (action == MotionEvent.ACTION_UP) {
				 		int currentScrollY = listView.getScrollY();
				 		// If the offset changed, the touch only records the new value, so the next
				 		// touch-up at rest matches and launches.
				 		if(savedScrollY == currentScrollY){
				 			
				 			// A launch also requires that the entry is hidden or that
				 			// Utils.shouldShowRateDialog returns true; otherwise the tap does
				 			// nothing.
				 			if (info.hidden || Utils.shouldShowRateDialog()) {
				 				savedScrollY = 0;
				 				
				 				// Non-hidden entries start their package's launch intent; hidden
				 				// entries run through Utils.runShortcutAction.
				 				if (!info.hidden)
				 					ToolboxApplication.appContext.startActivity(ToolboxApplication.appContext.getPackageManager().getLaunchIntentForPackage(info.packageName)); 
				 				else
				 					Utils.runShortcutAction(info);
				 				
				 				// After launching, the keyguard is disabled and the overlay view
				 				// is hidden through the running service instance.
				 				ToolboxApplication.disableKeyguard();
				 				
				 				ToolboxOverlayService.instance.getOverlayView().hide();
	
				 				// System entries also mark the app as hidden.
				 				if (info.system)
				 					Utils.setAppHidden(true);
				 			}
				 		}else
							savedScrollY = currentScrollY;
				}
			} catch (Exception e) {
				// Any exception, including from the launch or the overlay, is logged and
				// swallowed.
				Log.e(TAG, "error", e);
			}	
			// Returns true for every action, so the icon consumes all touches and never gets
			// separate click handling.
			return true;
		}
	}
}
