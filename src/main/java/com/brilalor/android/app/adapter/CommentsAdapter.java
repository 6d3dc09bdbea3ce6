/*
 * Binds a list of Comment objects to list rows, showing each commenter's picture, name, comment
 * text and a friendly age string. A delete control is offered only on comments flagged as
 * deletable. getView recycles rows through a ViewHolder stored as the row's tag, which finds each
 * child view once and then caches it. A tap on delete starts a DeleteCommentTask with the activity
 * and the handler given to the constructor. updateComments swaps the backing list and posts the
 * refresh to the main looper, so the refresh runs on the main thread whichever thread calls it.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.Comment;
import com.brilalor.android.app.task.DeleteCommentTask;
import com.brilalor.android.app.util.WBUtils;

import java.util.Date;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
	
	/**
	 * Not posted to in this class; it is only handed to each DeleteCommentTask a delete tap
	 * creates.
	 */
	private Handler handler;
	private Activity activity;
	private List<Comment> comments;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * Replaces the list reference without copying it. getCount reads the new list at once, while
	 * the refresh waits until the posted runnable runs on the main thread.
	 */
	public void updateComments(List<Comment> aComments) {
		comments = aComments;
		// This local handler is bound to the main looper and shadows the field, which stays
		// reserved for delete tasks.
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
	 * The activity's application must be a BrilaLorApplication, or the cast throws
	 * ClassCastException; its shared ImageLoader is kept for every row's picture.
	 */
	public CommentsAdapter(Activity activity, Handler handler, List<Comment> comments) {
		this.activity=activity;
		this.handler=handler;
		this.comments=comments;
		inflater = LayoutInflater.from(activity);
		
		imageLoader=((BrilaLorApplication) activity.getApplication()).getImageLoader();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a comment when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// With no recycled row, a new row is inflated and its ViewHolder stored in the tag;
		// recycled rows reuse that holder and skip the lookups.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.list_item_comments_item,null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Comment comment = comments.get(position);
		
		// Picks a letter drawable from the owner's first name; for example "Anna" gives
		// "@drawable/letter_a". An empty first name makes substring(0, 1) throw
		// StringIndexOutOfBoundsException.
		String drawableName="@drawable/letter_"+comment.getOwner().getFirstName().toLowerCase().substring(0, 1);
		// getIdentifier returns 0 when no drawable has that name, and 0 is then used as both the
		// placeholder and the error image.
		int imageResoure=activity.getResources().getIdentifier(drawableName,null,activity.getPackageName());
		
		// The letter drawable shows while the picture loads and again if loading fails;
		// setImageUrl then starts the load through the shared ImageLoader.
		viewHolder.getCommenterProfileImageView().setDefaultImageResId(imageResoure);
		viewHolder.getCommenterProfileImageView().setErrorImageResId(imageResoure);
		viewHolder.getCommenterProfileImageView().setImageUrl(comment.getOwner().getPicture(), imageLoader);
		viewHolder.getCommenterNameTextView().setText(comment.getCommenter());
		viewHolder.getCommentTextView().setText(comment.getComment());
		// The date is in seconds and is scaled to milliseconds for Date; for example 1,000 becomes
		// 1,000,000. The long literal forces long arithmetic.
		viewHolder.getCommentSinceTextView().setText(WBUtils.getWBFriendlyTime(new Date(comment.getDate()*1000L)));
		
		// Only a value of exactly 1 enables deletion. Both branches set visibility and the
		// listener because rows are recycled, so a row could otherwise keep the previous comment's
		// delete action.
		if(comment.getCanDelete()!=1){
			viewHolder.getCommentDeleteImageView().setVisibility(View.INVISIBLE);
			viewHolder.getCommentDeleteTextView().setVisibility(View.INVISIBLE);
			viewHolder.getCommentDeleteLayout().setOnClickListener(null);
		} else {
			viewHolder.getCommentDeleteImageView().setVisibility(View.VISIBLE);
			viewHolder.getCommentDeleteTextView().setVisibility(View.VISIBLE);
			View.OnClickListener deleteComment = new OnDeleteClickListener(comment);
			viewHolder.getCommentDeleteLayout().setOnClickListener(deleteComment);
		}
		
		return convertView;
	}
	
	/**
	 * Captures the comment at bind time, so a tap deletes that comment's id even if the list is
	 * replaced afterwards.
	 */
	private class OnDeleteClickListener implements View.OnClickListener {

		private Comment comment;
		OnDeleteClickListener(Comment comment) {
			this.comment=comment;
		}
		
		@Override
		public void onClick(View v) {
			// Each tap builds and runs a new task, so repeated taps start repeated deletions of
			// the same id.
			new DeleteCommentTask(activity,handler,comment.getId()).execute();
		}
		
	}

	/**
	 * Each getter runs findViewById on the first call and returns the cached view afterwards; the
	 * casts must match the view types in the row layout.
	 */
	private static class ViewHolder {
	
		private final View view;
		
		private NetworkImageView commenterProfileImageView = null;
		private TextView commenterNameTextView = null;
		private TextView commentTextView = null;
		private TextView commentSinceTextView = null;
		private ImageView commentDeleteImageView = null;
		private TextView commentDeleteTextView = null;
		private ViewGroup commentDeleteLayout = null;
		
		public ViewHolder(View aBase) {
			view = aBase;
		}
		
	    public NetworkImageView getCommenterProfileImageView() {
	        if(commenterProfileImageView==null)
	        	commenterProfileImageView = (NetworkImageView) view.findViewById(R.id.image_view_commenter_profile);
	        return commenterProfileImageView;
	    }
	      
	    public TextView getCommenterNameTextView() {
	        if(commenterNameTextView==null)
	        	commenterNameTextView = (TextView) view.findViewById(R.id.text_view_commenter_name);
	        return commenterNameTextView;
	    }
	    
	    public TextView getCommentTextView() {
	        if(commentTextView==null)
	        	commentTextView = (TextView) view.findViewById(R.id.text_view_comment);
	        return commentTextView;
	    }
	    
	    public TextView getCommentSinceTextView() {
	        if(commentSinceTextView==null)
	        	commentSinceTextView = (TextView) view.findViewById(R.id.text_view_comment_since);
	        return commentSinceTextView;
	    }
	    
	    public ImageView getCommentDeleteImageView() {
	        if(commentDeleteImageView==null)
	        	commentDeleteImageView = (ImageView) view.findViewById(R.id.image_view_comment_delete);
	        return commentDeleteImageView;
	    }
	    
	    public TextView getCommentDeleteTextView() {
	        if(commentDeleteTextView==null)
	        	commentDeleteTextView = (TextView) view.findViewById(R.id.text_view_comment_delete);
	        return commentDeleteTextView;
	    }
	    
	    public ViewGroup getCommentDeleteLayout() {
	        if(commentDeleteLayout==null)
	        	commentDeleteLayout = (ViewGroup) view.findViewById(R.id.layout_comment_delete);
	        return commentDeleteLayout;
	    }
	}

}
