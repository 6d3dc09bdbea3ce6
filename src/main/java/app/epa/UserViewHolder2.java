package app.epa;

import android.text.TextUtils;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.widgets.WBTextView;

import image.ImageLoader;
import app.util.ServerConfig;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

/**
 * Binds one meeting row. The caption is built from the time and place, and the icon is loaded from
 * the item's image URL.
 */
public class UserViewHolder2 extends BaseViewHolder{

	
	/** The user name displayed in caption */
	private final WBTextView userNameView;
	/** The user pic icon displayed in caption */
	private final NetworkImageView userPicView;
	
	public UserViewHolder2(View itemView)
	{
		super(itemView);
		userNameView = itemView.findViewById(R.id.user_name);
		userPicView = itemView.findViewById(R.id.user_pic);
	}
	
	private void dispatchClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int pos, View view) {
		listener.onItemClick(this, item, pos, view);
	}
	
	@Override
	public void bind(int position, ListItem item,MultiTypeAdapter.ItemClickListener2 listener) {
		final MeetingItem2 meeting = (MeetingItem2) item;

		// The position is captured at bind time, and the listener receives this holder, the item,
		// that position and the clicked view.
		final View.OnClickListener clickListener = view -> dispatchClick(listener, item, position, view);
		
		if(meeting != null) {
			setExpanded(true);
			this.itemView.setOnClickListener(clickListener);
			
			// First and last name are joined with one space. A part that is empty or the literal
			// text "null" is skipped. First name "Ann" with last name "Lee" gives "Ann Lee"; the
			// last name alone gives "Lee".
			String name = "";
			if(!TextUtils.isEmpty(meeting.getFirstName()) && !"null".equals(meeting.getFirstName()))
				name += meeting.getFirstName();
			
			if(!TextUtils.isEmpty(meeting.getLastName()) && !"null".equals(meeting.getLastName()))
			{
				if(TextUtils.isEmpty(name))
					name += meeting.getLastName();
				else
					name += " " +meeting.getLastName();
			}
			
			userNameView.setText(name);
			String imagePath = meeting.getImageUrl();

			// The default image depends on the first name. A result of -1 leaves the view's
			// current default in place.
			int picResId = BrilaLorApplication.getDefaultImageResId(meeting.getFirstName());
			if (picResId != -1)
				userPicView.setDefaultImageResId(picResId);

			// Relative paths are resolved against the server base URL
			if (!TextUtils.isEmpty(imagePath) && !imagePath.contains("http"))
				imagePath = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imagePath);

			ImageLoader.getInstance().loadImage(imagePath, userPicView);
		}
	}

}
