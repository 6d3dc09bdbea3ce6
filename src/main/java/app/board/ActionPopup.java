/*
 * Builds an anchored popup list of ActionItem rows and shows it. Callers set the listeners, call
 * addItem once per entry, then call showAnchoredTo. addItem inflates a row that fits the item's
 * type and appends it to the container. showAnchoredTo measures the content and places it beside
 * the anchor. Row taps, checkbox changes and finished edits report to ActionListener or
 * DoneEditListener, and then the popup is dismissed. itemCount is the shared state: each row
 * captures the count at insertion, and uses it both as its index and as its position in the
 * container.
 */
package app.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBEditText;

import app.popup.BasePopup;

import app.request.DialogUtils;

public class ActionPopup extends BasePopup {

	private final Context context;
	private final LayoutInflater inflater;
	private ViewGroup listContainer;

	private final Animation slideAnimation;
	private ActionListener listener;
	private int animationStyle;
	/**
	 * Number of rows added so far; it is both the next insertion position in listContainer and the
	 * index each row reports to the listener.
	 */
	private int itemCount;
	private final boolean animateOnShow;
	/**
	 * Receives the result of an EDIT row. It is called only from onEditorAction, so it has to be
	 * set before an EDIT row can finish editing.
	 */
	private DoneEditListener editListener;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public ActionPopup(Context context) {
		super(context);
		
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		slideAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.rail);
		slideAnimation.setInterpolator(input -> overshootInterpolate(input));

		inflateLayout(R.layout.popup_team_action);

		// The value 4 matches no case in applyAnimationStyle, so the window's animation style is
		// left as it was.
		animationStyle = 4;
		animateOnShow = false;
		itemCount = 0;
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

	public void setEditListener(DoneEditListener doneEditListener) {
		this.editListener = doneEditListener;

	}

	/**
	 * Interpolator that emulates an overshoot effect.
	 */
	private static float overshootInterpolate(final float input) {
		// A parabola in input: input 0 gives 1.2 - 1.21 = -0.01, and input 1 gives 1.2 - 0.2025 =
		// 0.9975. It peaks at 1.2 near input 0.71, so it passes 1 before settling back.
		final float x = input * 1.55f - 1.1f;
		return 1.2f - x * x;
	}

	public void inflateLayout(int layout) {
		// Inflated without a parent, so showAnchoredTo sets the root's layout params itself before
		// measuring.
		rootView = inflater.inflate(layout, null);
		// Rows are added to the view with id tracks, so any layout passed here must contain that
		// view for addItem to work.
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
		// Gives the anchor's top-left corner in its window's coordinates; anchorRect extends that
		// corner by the anchor's width and height.
		anchor.getLocationInWindow(location);

		final Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The popup is measured first because its width and height decide xPos and whether it goes
		// above or below the anchor.
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootWidth = rootView.getMeasuredWidth();
		final int rootHeight = rootView.getMeasuredHeight();

		// Right-aligns the popup 2 px inside the anchor's right edge. For example, an anchor right
		// edge of 700 and a popup width of 300 give xPos 398.
		int xPos = anchorRect.right - rootWidth - 2;

		int yPos;
		// DialogUtils gives the screen height in dp, and it is converted to pixels so it can be
		// compared with the anchor's pixel coordinates.
		double scrHeightDp = DialogUtils.getScreenHeightDp(context);
		int dpToPx = DialogUtils.dpToPx((int)scrHeightDp);
		// Show above the anchor when there is no room below it
		if ((anchorRect.bottom + rootHeight) > dpToPx) {
			yPos = anchorRect.top - rootHeight - 2;
		} else {
			yPos = anchorRect.bottom + 2;
		}

		applyAnimationStyle(true);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		if (animateOnShow)
			listContainer.startAnimation(slideAnimation);
	}

	/**
	 * Inflates one row chosen by the item's type. CHECKBOX and NORMAL share one row layout, with
	 * the checkbox shown or hidden; EDIT uses an editable text row. Each row is tagged with its
	 * ActionItem so listeners can read it back from the row view. The row is inserted at
	 * itemCount, and only then is the count incremented.
	 */
	@SuppressLint("InflateParams")
	public void addItem(final ActionItem action) {
		final String label = action.getLabel();

		View container = null;

		// Types are stored as ints and matched against ordinals (NORMAL 0, EDIT 1, CHECKBOX 2), so
		// reordering ActionType changes which layout a stored type gets.
		if (action.getType() == ActionItem.ActionType.CHECKBOX.ordinal()) {
			container = inflater.inflate(
					R.layout.popup_board_action_item, null);
			final TextView text = (TextView) container
					.findViewById(R.id.text_view_action_name);
			// A null label hides the text view instead of showing empty text.
			if (label != null) {
				text.setText(label);
			} else {
				text.setVisibility(View.GONE);
			}
			final CheckBox checkbox = container
					.findViewById(R.id.checkbox);
			container.setTag(action);
			checkbox.setVisibility(View.VISIBLE);
			// Set before the listener is attached, so the initial state does not fire
			// onCheckedChanged and dismiss the popup during setup.
			checkbox.setChecked(action.isChecked());

			// Captured as a local copy because the field keeps changing as later rows are added.
			final int index = itemCount;
			final ActionPopup actionPopup = this;
			final View containerView = container;
			// A tap on the row reports isCheck false; toggling the checkbox itself reports true
			// through onCheckedChanged.
			container.setOnClickListener(v -> actionPopup.onCheckboxRowClick(index, containerView, v));

			CompoundButton.OnCheckedChangeListener checkedChangeListener= (buttonView, isChecked) -> actionPopup.onCheckedChanged(index, containerView, buttonView, isChecked);
			checkbox.setOnCheckedChangeListener(checkedChangeListener);
			// The same listener object is also kept as the checkbox's tag.
			checkbox.setTag(checkedChangeListener);

		} else if (action.getType() == ActionItem.ActionType.EDIT.ordinal()) {
			container = inflater.inflate(
					R.layout.popup_board_done_action_item, null);
			final int index = itemCount;
			final WBEditText done = container
					.findViewById(R.id.edit_text_done_items);

			// The field starts out holding the current label, which onEditorAction later compares
			// the edited text against.
			done.append(label);

			final ActionPopup actionPopup = this;
			final View containerView = container;
			// Captures label so it can be passed to DoneEditListener as the previous text.
			done.setOnEditorActionListener((v, actionId, event) -> actionPopup.onEditorAction(label, done, v, actionId, event));

			done.setKeyImeChangeListener((keyCode, event) -> onKeyImeChange(done, label, keyCode, event));
			container.setOnClickListener(v -> actionPopup.onEditRowClick(index, containerView, v));

			container.setTag(action);
		} else if (action.getType() == ActionItem.ActionType.NORMAL.ordinal()) {
			container = inflater.inflate(
					R.layout.popup_board_action_item, null);
			final TextView text = (TextView) container
					.findViewById(R.id.text_view_action_name);
			if (label != null) {
				text.setText(label);
			} else {
				text.setVisibility(View.GONE);
			}
			final CheckBox checkbox = container
					.findViewById(R.id.checkbox);
			checkbox.setVisibility(View.GONE);
			container.setTag(action);

			final int index = itemCount;
			final ActionPopup actionPopup = this;
			final View containerView = container;
			container.setOnClickListener(v -> actionPopup.onNormalRowClick(index, containerView, v));
		}

		container.setFocusable(true);
		container.setClickable(true);

		listContainer.addView(container, itemCount);

		itemCount++;
	}

	// Restores the original text when the back key closes the keyboard
	private static void onKeyImeChange(final WBEditText done, final String label, int keyCode, final KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Clearing before appending replaces the edited text with the label instead of adding
			// the label after it.
			done.setText("");
			done.append(label);
		}
	}

	private boolean onEditorAction(final String label, final WBEditText done, TextView v, int actionId, KeyEvent event) {
		// && binds tighter than ||, so this accepts IME_ACTION_DONE with any event, or IME_NULL
		// only together with a non-null key-down event.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_NULL
				&& event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

			// Reports one of three outcomes: empty text gives "", changed text gives the new text,
			// and text equal to the label gives the marker "Same String". Each call also passes
			// the field and the old label.
			if (TextUtils.isEmpty(v.getText().toString()))
				editListener.onEditDone("", done, label);
			else {
				if (!label.equals(v.getText().toString()))
					editListener.onEditDone(v.getText().toString(), done, label);
				else
					editListener.onEditDone("Same String", done, label);
			}

			ActionPopup.this.dismiss();
		}
		// Returns true for every action id, so the editor action counts as handled even when the
		// popup stays open.
		return true;
	}

	/**
	 * Each click handler reports the row's insertion index and its view, then dismisses the popup;
	 * only onCheckedChanged reports isCheck as true.
	 */
	private void onNormalRowClick(int index, final View containerView, View v) {
		if (listener != null) {
			listener.onAction(index, containerView, false);
		}

		ActionPopup.this.dismiss();
	}

	private void onEditRowClick(int index, final View containerView, View v) {
		if (listener != null) {
			listener.onAction(index, containerView, false);
		}

		ActionPopup.this.dismiss();
	}

	/**
	 * Fires on every change of checked state after the listener is attached, including a
	 * setChecked call, and dismisses the popup each time.
	 */
	private void onCheckedChanged(int index, final View containerView, CompoundButton buttonView, boolean isChecked) {
		if (listener != null) {
			listener.onAction(index, containerView, true);
		}

		ActionPopup.this.dismiss();
	}

	private void onCheckboxRowClick(int index, final View containerView, View v) {
		if (listener != null) {
			listener.onAction(index, containerView, false);
		}

		ActionPopup.this.dismiss();
	}

	public String getItemText(int pos) {
		// pos is a container child index, which matches the index passed to onAction because rows
		// are inserted in order.
		View row = listContainer.getChildAt(pos);
		TextView text = row
				.findViewById(R.id.text_view_action_name);
		return text.getText().toString();
	}

	public interface ActionListener {
		/**
		 * isCheck is true only when the checkbox state changed, and false for row taps.
		 */
		void onAction(int pos, final View row, boolean isCheck);
	}

	public interface DoneEditListener {
		/**
		 * text is "" when the field was cleared, "Same String" when it is unchanged, and otherwise
		 * the new text; previousText is the row's original label.
		 */
		void onEditDone(String text, EditText editText, String previousText);
	}
}
