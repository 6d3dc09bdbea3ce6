/*
 * Holds one popup menu entry: a label, an integer type compared against ActionType ordinals, a
 * checked flag and an optional MeetingDetails payload.
 */
package app.board;

import app.epa.MeetingDetails;

public class ActionItem {
	private String label;
	/**
	 * Defaults to 0, which is NORMAL's ordinal, so an item whose type is never set renders as a
	 * plain row.
	 */
	private int type;
	private boolean checked;

	private MeetingDetails payload;

	public MeetingDetails getPayload() {
		return payload;
	}

	public ActionItem(String label) {
		this.label = label;
	}

	public ActionItem() {
	}

	public String getLabel() {
		return this.label;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setPayload(MeetingDetails payload) {
		this.payload = payload;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setType(int type) {
		this.type = type;
	}

	public enum ActionType {
		NORMAL, EDIT, CHECKBOX
	}
}
