/*
 * Distinct int codes, one for each request, so a code handed back identifies which request it
 * answers; 101 to 117 run in unbroken order.
 */
package com.brilalor.android.app.util;

public class RequestCode {

	public static final int SELECT_WORK_STREAM_REQUEST = 101;
	public static final int SELECT_ASSIGNEE_REQUEST = 102;
	public static final int CREATE_ACTION_ITEM_REQUEST = 103;
	public static final int ACTION_ITEM_LIST_REQUEST = 104;
	public static final int ACTION_ITEM_REQUEST = 105;
	public static final int COMMENTS_ACTIVITY_REQUEST = 106;
	public static final int CREATE_TEAM_REQUEST = 107;
	public static final int CREATE_TEAM_MEMBER_REQUEST = 108;
	public static final int EDIT_TEAM_REQUEST = 109;
	public static final int TEAM_ADD_WORK_STREAM_REQUEST = 110;
	public static final int TEAM_MODIFY_WORK_STREAM_REQUEST = 111;
	public static final int TEAM_INVITE_MEMBERS_REQUEST = 112;
	public static final int VIEW_TEAM_REQUEST = 113;
	public static final int SELECT_BADGE_MEMBER_REQUEST = 114;
	public static final int GIVE_BADGE_REQUEST = 115;
	public static final int SUCCESS_BADGE_REQUEST = 116;
	public static final int INVITE_TEAM_MEMBER_REQUEST = 117;
	
	/**
	 * Photo selection and capture sit apart at 1001 and 1002, clear of the 101 block, so that list
	 * can grow without meeting them.
	 */
	public static final int SELECT_PHOTO = 1001;
	public static final int TAKE_PICTURE = 1002;
	
}
