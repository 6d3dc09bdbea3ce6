/*
 * Distinct int result codes from 201 to 212, one for each outcome; their values overlap
 * MessageCode's 201 to 206, so values from the two classes must not be compared.
 */
package com.brilalor.android.app.util;

public class ResultCode {

	public static final int ASSIGNEE_CHANGED = 201;
	public static final int LIST_UPDATE_FROM_APPLICATION = 202;
	public static final int TEAM_NAME_CHANGED = 203;
	public static final int TEAM_MEMBER_DELETED = 204;
	public static final int TEAM_WORK_STREAM_ADDED = 205;
	public static final int TEAM_WORK_STREAM_UPDATED = 206;
	public static final int TEAM_ADDED = 207;
	public static final int TEAM_MEMBER_INVITED = 208;
	public static final int BADGE_SUCCESS_DONE = 209;
	public static final int BADGE_GIVEN_YES = 210;
	public static final int BADGE_GIVEN_NO = 211;
	public static final int BADGE_MEMBER_SELECTED = 212;
}
