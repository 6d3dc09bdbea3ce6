/*
 * Binds MemberActionItem objects to list rows. Each row shows a due date as a month label and day,
 * a priority icon, the description, a board name, a red marker, comment and attachment counts, and
 * a state icon. Each optional element has its visibility set on every bind, because recycled rows
 * keep whatever the previous item left. Child views come from a ViewHolder in the row's tag that
 * finds each one once. updateActionItems replaces the list and posts the refresh to the main
 * looper.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.MemberActionItem;
import com.brilalor.android.app.model.PriorityType;
import com.brilalor.android.app.model.RagType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.WBMonth;

import java.util.Calendar;
import java.util.List;

public class MemberActionItemsAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG=MemberActionItemsAdapter.class.getSimpleName();
	
	private Activity activity;
	private List<MemberActionItem> actionItems;
	/**
	 * Cast from the activity's application once in the constructor.
	 */
	private BrilaLorApplication application;
	private LayoutInflater inflater;
	private int selfId;
	
	/**
	 * Swaps the list reference and posts notifyDataSetChanged to the main thread; getCount sees
	 * the new list before that refresh runs.
	 */
	public void updateActionItems(List<MemberActionItem> actionItems) {
		this.actionItems = actionItems;
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
	      @Override
	      public void run() {
	        notifyDataSetChanged();
	      }
	    };
		handler.post(myRunnable);
	}
	
	
	/**
	 * Requires a BrilaLorApplication whose getProfile() is non-null, since the profile is
	 * dereferenced here; otherwise construction throws.
	 */
	public MemberActionItemsAdapter(Activity activity, List<MemberActionItem> actionItems) {
		this.activity = activity;
		this.actionItems = actionItems;
		
		application=(BrilaLorApplication) activity.getApplication();
		selfId=application.getProfile().getId();
		
		inflater = LayoutInflater.from(activity);
	}
	
	
	@Override
	public int getCount() {
		return actionItems.size();
	}

	@Override
	public Object getItem(int position) {
		return actionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so they are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// position must be below getCount, or List.get throws.
		final MemberActionItem actionItem = actionItems.get(position);
		
		ViewHolder viewHolder;
		// New rows are inflated and tagged with their holder; recycled rows reuse the tagged
		// holder.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_item_action_item_member_container,null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
        // A due date of 0 means none, so the view is set to GONE and takes no space in the row.
        if(actionItem.getDueDate()==0) {
        	viewHolder.getDueDateTextView().setVisibility(View.GONE);
        } else {
	        viewHolder.getDueDateTextView().setVisibility(View.VISIBLE);
	        // The due date is stored in seconds and scaled to milliseconds for Calendar, which
	        // reads it in the device's default time zone.
	        long milli=actionItem.getDueDate()*1000;
	        Calendar calendar= Calendar.getInstance();
	        calendar.setTimeInMillis(milli);
	        // Calendar.MONTH is zero-based, so a March date gives 2, and WBMonth.valueOf maps that
	        // index to the label; the text becomes label, space, day of month.
	        int month=calendar.get(Calendar.MONTH);
	        int date=calendar.get(Calendar.DAY_OF_MONTH);
	        viewHolder.getDueDateTextView().setText(WBMonth.valueOf(month).getMonth()+" "+date);
	        // The threshold is now in seconds minus one day (86,400 s). With now = 1,000,000 the
	        // threshold is 913,600, so a due date of 950,000 still uses the normal colour; only
	        // dates more than a day past turn to the expired colour.
	        long now=System.currentTimeMillis()/1000;
	        now=now-(24*60*60);
	        if(actionItem.getDueDate()<now) {
	        	viewHolder.getDueDateTextView().setTextColor(activity.getResources().getColor(R.color.ai_due_date_expired));
	        } else {
	        	viewHolder.getDueDateTextView().setTextColor(activity.getResources().getColor(R.color.ai_due_date_normal));
	        }
        }
        
        // The icon is made visible first so a row recycled from a no-priority item shows again;
        // the final else hides it for any other priority value.
        viewHolder.getPriorityImageView().setVisibility(View.VISIBLE);
        if(actionItem.getPriority()==PriorityType.HIGH_PRIORITY.getValue()) {
        	viewHolder.getPriorityImageView().setImageResource(R.drawable.list_highpriority);
        } else if(actionItem.getPriority()==PriorityType.PRIORITY.getValue()) {
        	viewHolder.getPriorityImageView().setImageResource(R.drawable.list_priority);
        } else {
        	viewHolder.getPriorityImageView().setVisibility(View.GONE);
        }
        
        viewHolder.getDescriptionTextView().setText(actionItem.getDescription());
        // The board name shows only when it is non-null and non-empty; otherwise it is set to
        // GONE.
        if(actionItem.getBoard()!=null && !actionItem.getBoard().equals("")) {
        	viewHolder.getWorkStreamNameTextView().setVisibility(View.VISIBLE);
        	viewHolder.getWorkStreamNameTextView().setText(actionItem.getBoard());
        } else {
        	viewHolder.getWorkStreamNameTextView().setVisibility(View.GONE);
        }
        
        // Only the RED value shows the marker; every other RAG value hides it.
        if(actionItem.getRag()==RagType.RED.getValue()){
        	viewHolder.getRedImageView().setVisibility(View.VISIBLE);
        } else { 
    		viewHolder.getRedImageView().setVisibility(View.GONE);
    	}
        
    	// Counts show only when positive, and count and icon are shown or hidden together.
    	// Appending "" turns the number into text rather than a resource id.
    	if(actionItem.getCommentsCount()>0){
    		viewHolder.getCommentCountTextView().setVisibility(View.VISIBLE);
    		viewHolder.getCommentCountTextView().setText(actionItem.getCommentsCount()+"");
    		viewHolder.getCommentImageView().setVisibility(View.VISIBLE);
    	} else { 
    		viewHolder.getCommentCountTextView().setVisibility(View.GONE);
    		viewHolder.getCommentImageView().setVisibility(View.GONE);
    	}
    	if(actionItem.getAttachmentCount()>0){
    		viewHolder.getAttachmentCountTextView().setVisibility(View.VISIBLE);
    		viewHolder.getAttachmentCountTextView().setText(actionItem.getAttachmentCount()+"");
    		viewHolder.getAttachmentImageView().setVisibility(View.VISIBLE);
    	} else { 
    		viewHolder.getAttachmentCountTextView().setVisibility(View.GONE);
    		viewHolder.getAttachmentImageView().setVisibility(View.GONE);
    	}
    	
    	// States other than these four leave the image view unchanged from its previous bind.
    	if(actionItem.getState()==StateType.DOING.getValue()){
    		viewHolder.getStateImageView().setImageResource(R.drawable.doing_blue);
    	} else if(actionItem.getState()==StateType.PAUSE.getValue()){
    		viewHolder.getStateImageView().setImageResource(R.drawable.pause_blue);
    	} else if(actionItem.getState()==StateType.NEXT.getValue()){
    		viewHolder.getStateImageView().setImageResource(R.drawable.next_grey);
    	} else if(actionItem.getState()==StateType.DONE.getValue()){
    		viewHolder.getStateImageView().setImageResource(R.drawable.done_blue);
    	}
		
		return convertView;
	}
	

	/**
	 * Getters run findViewById on first use and cache the result; the casts must match the row
	 * layout's view types.
	 */
	private static class ViewHolder {
	
		private final View view;
		
		private TextView dueDateTextView = null;
		private ImageView priorityImageView = null;
		private TextView descriptionTextView = null;
		private TextView workStreamNameTextView = null;
		private ImageView redImageView = null;
		private TextView commentCountTextView = null;
		private TextView attachmentCountTextView = null;
		private ImageView attachmentImageView = null;
		private ImageView commentImageView = null;
		private ImageView stateImageView = null;
		private RelativeLayout statusLayout = null;
		
		public ViewHolder(View aBase) {
			view = aBase;
		}
		
	    public TextView getDueDateTextView() {
	        if(dueDateTextView==null)
	        	dueDateTextView = (TextView) view.findViewById(R.id.list_item_ai_activity_due_date);
	        return dueDateTextView;
	    }
	      
	    public ImageView getPriorityImageView() {
	        if(priorityImageView==null)
	        	priorityImageView = (ImageView) view.findViewById(R.id.list_item_ai_priority_image);
	        return priorityImageView;
	    }
	    
	    public TextView getDescriptionTextView() {
	        if(descriptionTextView==null)
	        	descriptionTextView = (TextView) view.findViewById(R.id.list_item_ai_description);
	        return descriptionTextView;
	    }
	    
	    public TextView getWorkStreamNameTextView() {
	        if(workStreamNameTextView==null)
	        	workStreamNameTextView = (TextView) view.findViewById(R.id.list_item_ai_work_stream);
	        return workStreamNameTextView;
	    }
	    
	    public ImageView getRedImageView() {
	        if(redImageView==null)
	        	redImageView = (ImageView) view.findViewById(R.id.list_item_ai_red_image);
	        return redImageView;
	    }
	    
	    public TextView getCommentCountTextView() {
	        if(commentCountTextView==null)
	        	commentCountTextView = (TextView) view.findViewById(R.id.list_item_ai_comment_count);
	        return commentCountTextView;
	    }
	    
	    public ImageView getCommentImageView() {
	        if(commentImageView==null)
	        	commentImageView = (ImageView) view.findViewById(R.id.list_item_ai_comment_image);
	        return commentImageView;
	    }
	    
	    public TextView getAttachmentCountTextView() {
	        if(attachmentCountTextView==null)
	        	attachmentCountTextView = (TextView) view.findViewById(R.id.list_item_ai_attachment_count);
	        return attachmentCountTextView;
	    }
	    
	    public ImageView getAttachmentImageView() {
	        if(attachmentImageView==null)
	        	attachmentImageView = (ImageView) view.findViewById(R.id.list_item_ai_attachment_image);
	        return attachmentImageView;
	    }
	    
	    public ImageView getStateImageView() {
	        if(stateImageView==null)
	        	stateImageView = (ImageView) view.findViewById(R.id.list_item_ai_state_image);
	        return stateImageView;
	    }
	    
	    public RelativeLayout getStatusLayout() {
	        if(statusLayout==null)
	        	statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
	        return statusLayout;
	    }
	    
	}

}
