/*
 * Shows an anchored popup list of ActionMenuItem titles. addItem inflates one row per call, tags
 * the row's text view with the item's action id and appends the row at itemCount. showAnchoredTo
 * measures the content and places it below the anchor, right-aligned with it. A row tap reports
 * the row's insertion index to ActionListener and dismisses the popup.
 */
package app.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brilalor.android.app.R;

import menu.ActionMenuItem;
import app.popup.BasePopup;

public class ColumnActionPopup extends BasePopup {

	private final LayoutInflater inflater;
	private final Animation slideAnimation;
	private ActionListener listener;
	private int animationStyle;
	/**
	 * Rows added so far; the count doubles as each row's container position and its reported
	 * index.
	 */
	private int itemCount;
	private final boolean animateOnShow;
	private ViewGroup listContainer;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public ColumnActionPopup(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		slideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rail);
		slideAnimation.setInterpolator(input -> overshootInterpolate(input));

		inflateLayout(R.layout.popup_team_action);

		// The value 4 matches no case in applyAnimationStyle, so no animation style is applied.
		animationStyle = 4;
		animateOnShow = false;
		itemCount = 0;
	}

	/**
	 * Interpolator that emulates an overshoot effect.
	 */
	private static float overshootInterpolate(final float input) {
		// Follows the same curve as ActionPopup: -0.01 at input 0 and 0.9975 at input 1, peaking
		// at 1.2 in between.
		final float x = input * 1.55f - 1.1f;
		return 1.2f - x * x;
	}

	/**
	 * Set action listener.
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public void inflateLayout(int layout) {
		rootView = inflater.inflate(layout, null);
		listContainer = (ViewGroup) rootView.findViewById(R.id.tracks);
		setContentView(rootView);
	}

	private void applyAnimationStyle(final boolean onTop) {
		// 1: left, 2: right, 3: center
		switch (animationStyle) {
			case 1:
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
				break;

			case 2:
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
				break;

			case 3:
				window.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
				break;
		}
	}

	/**
	 * Show popup anchored to the view
	 *
	 * @param anchor
	 *            {@link View} anchor view
	 */
	public void showAnchoredTo(View anchor) {
		prepareShow();

		final int[] location = new int[2];
		anchor.getLocationInWindow(location);

		final Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootWidth = rootView.getMeasuredWidth();

		// Places the popup 2 px inside the anchor's right edge; for example, anchor right 700 and
		// width 300 give 398.
		int xPos = anchorRect.right - rootWidth - 2;

		// Always 2 px below the anchor's bottom edge; unlike ActionPopup, this popup never flips
		// above the anchor.
		int yPos = anchorRect.bottom + 2;

		applyAnimationStyle(true);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		if (animateOnShow)
			listContainer.startAnimation(slideAnimation);
	}

	@SuppressLint("InflateParams")
	public void addItem(final ActionMenuItem action) {
		final String label = action.getTitle();

		View container = inflater.inflate(
				R.layout.popup_board_column_action_item, null);
		final TextView text = (TextView) container
				.findViewById(R.id.text_view_action_name);
		// The action id on the text view lets code holding the row map it back to its
		// ActionMenuItem.
		text.setTag(action.getActionId());
		if (label != null) {
			text.setText(label);
		} else {
			text.setVisibility(View.GONE);
		}

		// Captured as a local copy because itemCount keeps changing as later rows are added.
		final int index = itemCount;
		final ColumnActionPopup actionPopup = this;
		container.setOnClickListener(v -> actionPopup.onItemClick(index, v));

		container.setFocusable(true);
		container.setClickable(true);

		listContainer.addView(container, itemCount);

		itemCount++;
	}

	private void onItemClick(int index, View view) {
		if (listener != null) {
			// Only the index is reported, which follows the order of addItem calls.
			listener.onAction(index);
		}

		ColumnActionPopup.this.dismiss();
	}

	/**
	 * pos is a child index, the same value that onAction received for that row.
	 */
	public String getItemText(int pos) {
		View row = listContainer.getChildAt(pos);
		TextView text = row
				.findViewById(R.id.text_view_action_name);
		return text.getText().toString();
	}

	public interface ActionListener {
		void onAction(int pos);
	}
}
