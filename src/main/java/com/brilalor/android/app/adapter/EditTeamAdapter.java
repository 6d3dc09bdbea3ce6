/*
 * Binds TeamMember objects to list rows that show a picture, name, role and three counters: doing,
 * done and red. Rows are recycled through a ViewHolder kept in the row's tag, which finds each
 * child view once and caches it. When a member's picture is missing or fails to load, a drawable
 * chosen by the first letter of the user name stands in. updateActionItems replaces the list and
 * posts the refresh to the main looper. Rows get no click handling here.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.TeamMember;

import java.util.List;

public class EditTeamAdapter extends BaseAdapter {
	
    @SuppressWarnings("unused")
	private static final String TAG=EditTeamAdapter.class.getSimpleName();
	
	private Activity activity;
	private List<TeamMember> teamMembers;
	private LayoutInflater inflater;
    private ImageLoader imageLoader;
	
	/**
	 * The activity's application must be a BrilaLorApplication for the cast that fetches the
	 * shared ImageLoader.
	 */
	public EditTeamAdapter(Activity activity, List<TeamMember> teamMembers) {
		this.activity = activity;
		this.teamMembers = teamMembers;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader=((BrilaLorApplication) activity.getApplication()).getImageLoader();
	}
	
	/**
	 * Despite its name, this takes team members. It swaps the list reference and posts
	 * notifyDataSetChanged to the main thread, so the view refresh never runs on the caller's
	 * thread.
	 */
	public void updateActionItems(List<TeamMember> teamMembers) {
		this.teamMembers = teamMembers;
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
	      @Override
	      public void run() {
	        notifyDataSetChanged();
	      }
	    };
		handler.post(myRunnable);
	}
	
	
	@Override
	public int getCount() {
		return teamMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return teamMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable across list replacements.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// The member is read before the row is prepared; position must be below getCount, or
		// List.get throws.
		final TeamMember teamMember = teamMembers.get(position);
		
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_item_edit_team_member_container,null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// For example "Bob" gives "@drawable/letter_b"; an empty user name makes substring(0, 1)
		// throw.
		String drawableName="@drawable/letter_"+teamMember.getUserName().toLowerCase().substring(0, 1);
		// getIdentifier yields 0 when no such drawable exists.
		int imageResoure=activity.getResources().getIdentifier(drawableName,null,activity.getPackageName());
		
		// The same letter drawable acts as both placeholder and error image before the URL load
		// starts.
		viewHolder.getUserImageView().setDefaultImageResId(imageResoure);
		viewHolder.getUserImageView().setErrorImageResId(imageResoure);
		viewHolder.getUserImageView().setImageUrl(teamMember.getUserPic(), imageLoader);
		viewHolder.getUserNameTextView().setText(teamMember.getUserName());
		viewHolder.getUserRoleTextView().setText(teamMember.getRoleName());
		// Counts go through String.valueOf; an int passed straight to setText would be treated as
		// a string resource id.
		viewHolder.getDoingCountTextView().setText(String.valueOf(teamMember.getDoing()));
		viewHolder.getDoneCountTextView().setText(String.valueOf(teamMember.getDone()));
		viewHolder.getRedCountTextView().setText(String.valueOf(teamMember.getRed()));
		
		return convertView;
	}	
	
	/**
	 * Getters look up each child view lazily on first use and cache it for the row's lifetime.
	 */
	private static class ViewHolder {
		
		private final View view;
		
		private NetworkImageView userImageView = null;
		private TextView userNameTextView = null;
		private TextView userRoleTextView = null;
		private TextView doingCountTextView = null;
		private TextView doneCountTextView = null;
		private TextView redCountTextView = null;
		
		public ViewHolder(View aBase) {
			view = aBase;
		}
		
	    public NetworkImageView getUserImageView() {
	        if(userImageView==null)
	        	userImageView = (NetworkImageView) view.findViewById(R.id.image_view_user_pic);
	        return userImageView;
	    }
	      
	    public TextView getUserNameTextView() {
	        if(userNameTextView==null)
	        	userNameTextView = (TextView) view.findViewById(R.id.text_view_user_name);
	        return userNameTextView;
	    }
	    
	    public TextView getUserRoleTextView() {
	        if(userRoleTextView==null)
	        	userRoleTextView = (TextView) view.findViewById(R.id.text_view_user_role);
	        return userRoleTextView;
	    }
	    
	    public TextView getDoingCountTextView() {
	        if(doingCountTextView==null)
	        	doingCountTextView = (TextView) view.findViewById(R.id.text_view_doing_count);
	        return doingCountTextView;
	    }
	    	    
	    public TextView getDoneCountTextView() {
	        if(doneCountTextView==null)
	        	doneCountTextView = (TextView) view.findViewById(R.id.text_view_done_count);
	        return doneCountTextView;
	    }	    
	    
	    public TextView getRedCountTextView() {
	        if(redCountTextView==null)
	        	redCountTextView = (TextView) view.findViewById(R.id.text_view_red_count);
	        return redCountTextView;
	    }	 
	}

}
