/*
 * Renders navigation menu entries, each with a title and an icon that switches between the
 * MenuItem's normal and selected drawables. The row at selectedItemIndex gets the selected icon
 * state, text colour and typeface. setSelectedItemIndex only stores the index, so the caller must
 * trigger a refresh to show the change. Row 0 also shows a notification badge read from shared
 * preferences. When that stored count is non-zero, binding row 0 marks the application's
 * notifications as not fetched and clears its cached list.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.MenuItem;
import com.brilalor.android.app.widgets.TypefaceCache;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
	
	private LayoutInflater vi = null;
	private ArrayList<MenuItem> items = null;
	private Activity activity = null;
	private int selectedItemIndex = 0;
	
	
	/**
	 * Resource id 0 is passed to super because getView inflates its own layout. The same list
	 * object is given to super and kept in items.
	 */
	public MenuAdapter(Activity activity, ArrayList<MenuItem> items, int initialSelectedIndex) {
		super(activity, 0, items);
		this.items = items;
		this.activity = activity;
		this.selectedItemIndex = initialSelectedIndex;
		this.vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read from items directly, so position must be within that list.
		MenuItem item = this.items.get(position);
		ViewHolder holder = null;
		
		// A null entry skips all binding and returns convertView as it was given.
		if (item != null) {
			
			if ((convertView == null)) {
				convertView = vi.inflate(R.layout.list_menu_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 
			Drawable normal = item._drawableNormal;
			Drawable selected = item._drawableSelected;
			
			// A new StateListDrawable is built on every bind. States are matched in the order
			// added, and the empty state set matches anything, so it must be added last or the
			// normal drawable would always win.
			StateListDrawable stateListDrawable = new StateListDrawable();
			
			stateListDrawable.addState(new int[] {
					android.R.attr.state_pressed,
					android.R.attr.state_focused,
					android.R.attr.state_enabled,
					android.R.attr.state_selected
					}, selected);

			stateListDrawable.addState(new int[] {
					android.R.attr.state_enabled,
					android.R.attr.state_selected
					}, selected);

			stateListDrawable.addState(new int[] {
					android.R.attr.state_focused
					}, selected);
			
			stateListDrawable.addState(new int[] {
					android.R.attr.state_pressed
					}, selected);
			
			stateListDrawable.addState( new int[] {
					}, normal);
			holder.getTextViewTitle().setText(item._title);
			holder.getImageViewSourceIcon().setImageDrawable(stateListDrawable);
			
			// Setting the icon's selected flag makes the state list show the selected drawable
			// through the enabled-and-selected entry.
			if(position==this.selectedItemIndex){
				holder.getImageViewSourceIcon().setSelected(true);
				holder.getTextViewTitle().setTextColor(this.activity.getResources().getColor(R.color.menu_item_selected_color));
				holder.getTextViewTitle().setTypeface(TypefaceCache.getTypeface(this.activity,1,1));
			} else {
				holder.getImageViewSourceIcon().setSelected(false);	
				holder.getTextViewTitle().setTextColor(this.activity.getResources().getColor(R.color.menu_item_default_color));
				holder.getTextViewTitle().setTypeface(TypefaceCache.getTypeface(this.activity,0,1));
			}
			
			// Only the first row carries a badge. Other rows hide it explicitly, because a
			// recycled row may come from row 0.
			if(position==0){
				// The count defaults to 0 when the key is absent, which hides the badge.
				SharedPreferences prefs=activity.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR",Context.MODE_PRIVATE);
				int badge=prefs.getInt("notification_count", 0);
				
				// Binding row 0 with a non-zero count resets the application's notification state
				// as a side effect, and does so on every redraw of that row.
				if(badge!=0){
					((BrilaLorApplication) activity.getApplication()).setNotificationsFetched(false);
					((BrilaLorApplication) activity.getApplication()).setNotificationsList(null);
					holder.getBadgeCountTextView().setText(""+badge);
					holder.getBadgeCountTextView().setVisibility(View.VISIBLE);
					holder.getRedCircleImageView().setVisibility(View.VISIBLE);
				} else {
					holder.getBadgeCountTextView().setVisibility(View.GONE);
					holder.getRedCircleImageView().setVisibility(View.GONE);
				}
			} else {
				holder.getBadgeCountTextView().setVisibility(View.GONE);
				holder.getRedCircleImageView().setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Nothing is redrawn here; the new index takes effect on the next getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedItemIndex(int aSelectedIndex) {
		this.selectedItemIndex = aSelectedIndex;
	}

	/**
	 * Each getter finds its child view under the row on first call and returns the cached view
	 * afterwards.
	 */
	private static class ViewHolder {
		
		private final View _base;
		
		private TextView _tvTitle = null;
		private ImageView _ivSourceIcon = null;
		private ImageView redCircleImageView = null;
		private TextView badgeCountTextView = null;
		
		public ViewHolder(View aBase) {
			_base = aBase;
		}
		
	    public TextView getTextViewTitle() {
	        if(_tvTitle==null)
	        	_tvTitle = (TextView) _base.findViewById(R.id.list_item_entry_title);
	        return _tvTitle;
	    }
	    
	    public ImageView getImageViewSourceIcon() {
	        if(_ivSourceIcon==null)
	        	_ivSourceIcon = (ImageView) _base.findViewById(R.id.list_menu_item_drawable);
	        return _ivSourceIcon;
	    }
	    
	    public ImageView getRedCircleImageView() {
	        if(redCircleImageView==null)
	        	redCircleImageView = (ImageView) _base.findViewById(R.id.image_view_red_circle);
	        return redCircleImageView;
	    }
	    
	    public TextView getBadgeCountTextView() {
	        if(badgeCountTextView==null)
	        	badgeCountTextView = (TextView) _base.findViewById(R.id.text_view_badge_count);
	        return badgeCountTextView;
	    }

	}
}
