/*
 * Int constants that name the outcome of each operation, mostly as a DONE/FAILED pair such as
 * LOGIN_DONE 502 and LOGIN_FAILED 501, with a few extra outcomes like NO_CONTENT. They are
 * compile-time constants, so they can serve as switch case labels. Every value in this class is
 * distinct. ResultCode reuses 201 to 212, so a number only has meaning together with the class it
 * came from.
 */
package com.brilalor.android.app.util;

public class MessageCode {

	/**
	 * Codes 201 to 206 are errors not tied to one named operation; every later group starts at 501
	 * or above.
	 */
	public static final int SERVER_ERROR = 201;
	public static final int INTERNET_ERROR = 202;
	public static final int INTERNAL_SERVER_ERROR = 203;
	public static final int INTERNET_ERROR_FINISH = 204;
	public static final int UNAUTHORISED_ERROR = 205;
	public static final int INTERNET_ERROR_BACK = 206;
	
	/**
	 * In this pair FAILED (501) is lower than DONE (502), the reverse of every other pair, so no
	 * code may assume that DONE is even or that FAILED is DONE plus one.
	 */
	public static final int LOGIN_DONE = 502;
	public static final int LOGIN_FAILED = 501;
	
	public static final int PROFILE_DONE = 510;
	public static final int PROFILE_FAILED = 511;

	public static final int UPDATE_PROFILE_DONE = 512;
	public static final int UPDATE_PROFILE_FAILED = 513;
	
	/**
	 * PROFILE_RESET 514 has no FAILED partner.
	 */
	public static final int PROFILE_RESET = 514;

	public static final int WORK_STREAM_MEMBERS_DONE = 520;
	public static final int WORK_STREAM_MEMBERS_FAILED = 521;
	
	public static final int CREATE_AI_DONE = 530;
	public static final int CREATE_AI_FAILED = 531;
	
	public static final int UPDATE_AI_DONE = 532;
	public static final int UPDATE_AI_FAILED = 533;
	
	public static final int UPDATE_AI_STATUS_DONE = 534;
	public static final int UPDATE_AI_STATUS_FAILED = 535;
	
	public static final int DELETE_AI_DONE = 540;
	public static final int DELETE_AI_FAILED = 541;
	
	/**
	 * Numbers are not in ascending order in the source: the 560 group comes before 550, so check a
	 * new code against the whole list, not just its neighbours.
	 */
	public static final int AI_LIST_WS_SELECTION_DONE = 560;
	public static final int AI_LIST_WS_SELECTION_FAILED = 561;
	/**
	 * This is a third outcome for the same request, beside DONE 560 and FAILED 561.
	 */
	public static final int AI_LIST_WS_SELECTION_DONE_FOR_DONE = 562;
	
	public static final int UNSEEN_NOTIFICATION_COUNT_DONE = 550;
	public static final int UNSEEN_NOTIFICATION_COUNT_FAILED = 551;
	
	public static final int RESET_UNSEEN_NOTIFICATION_COUNT_DONE = 552;
	public static final int RESET_UNSEEN_NOTIFICATION_COUNT_FAILED = 553;
	
	public static final int ADD_COMMENT_DONE = 570;
	public static final int ADD_COMMENT_FAILED = 571;
	
	public static final int DELETE_COMMENT_DONE = 580;
	public static final int DELETE_COMMENT_FAILED = 581;
	
	public static final int UPDATE_DEVICE_TOKEN_DONE = 590;
	public static final int UPDATE_DEVICE_TOKEN_FAILED = 591;
	
	public static final int PING_AI_DONE = 600;
	public static final int PING_AI_FAILED = 601;
	
	public static final int LOGOUT_DONE = 610;
	public static final int LOGOUT_FAILED = 611;
	
	public static final int FORGOT_PASSWORD_DONE = 620;
	public static final int FORGOT_PASSWORD_FAILED = 621;
	
	public static final int RESET_PASSWORD_DONE = 630;
	public static final int RESET_PASSWORD_FAILED = 631;
	
	public static final int WORK_STREAM_ALL_DONE = 640;
	public static final int WORK_STREAM_ALL_FAILED = 641;
	
	public static final int NOTIFICATION_DONE = 650;
	public static final int NOTIFICATION_FAILED = 651;
	
	public static final int MY_WORK_DONE = 660;
	public static final int MY_WORK_FAILED = 661;
	/**
	 * MY_WORK and TODAY have outcomes beyond the pair (662, 663 and 692), so a handler for them
	 * needs more than two cases.
	 */
	public static final int MY_WORK_NO_CONTENT = 662;
	public static final int MY_WORK_NO_CONTENT_NEW_ACTION_ITEM = 663;
	
	public static final int ACTION_ITEM_DONE = 670;
	public static final int ACTION_ITEM_FAILED = 671;
	
	public static final int USER_REGISTRATION_DONE = 680;
	public static final int USER_REGISTRATION_FAILED = 681;
	
	public static final int TODAY_DONE = 690;
	public static final int TODAY_FAILED = 691;
	public static final int TODAY_NO_CONTENT = 692;
	
	/**
	 * DOWNLOAD starts at 701 rather than 700, so its DONE code ends in 1, unlike the DONE codes
	 * ending in 0 around it.
	 */
	public static final int DOWNLOAD_DONE = 701;
	public static final int DOWNLOAD_FAILED = 702;
	
	public static final int TEAMS_DONE = 710;
	public static final int TEAMS_FAILED = 711;
	
	public static final int TEAMS_INFO_DONE = 720;
	public static final int TEAMS_INFO_FAILED = 721;
	
	/**
	 * The 720 block is shared: info takes 720/721, then name, member delete, workstream create and
	 * workstream update take 722 to 729 in pairs.
	 */
	public static final int TEAM_UPDATE_NAME_DONE = 722;
	public static final int TEAM_UPDATE_NAME_FAILED = 723;
	
	public static final int TEAM_DELETE_MEMBER_DONE = 724;
	public static final int TEAM_DELETE_MEMBER_FAILED = 725;
	
	public static final int TEAM_CREATE_WS_DONE = 726;
	public static final int TEAM_CREATE_WS_FAILED = 727;
	
	public static final int TEAM_UPDATE_WS_DONE = 728;
	public static final int TEAM_UPDATE_WS_FAILED = 729;
	
	public static final int MEMBER_ACTION_ITEMS_DONE = 730;
	public static final int MEMBER_ACTION_ITEMS_FAILED = 731;
	
	public static final int TEAM_FUNCTIONS_DONE = 740;
	public static final int TEAM_FUNCTIONS_FAILED = 741;
	
	public static final int TEAM_ADD_DONE = 750;
	public static final int TEAM_ADD_FAILED = 751;
	
	public static final int TEAM_INVITE_DONE = 760;
	public static final int TEAM_INVITE_FAILED = 761;
	
	public static final int BRILALOR_INVITE_DONE = 770;
	public static final int BRILALOR_INVITE_FAILED = 771;
	
	public static final int BADGES_DONE = 780;
	public static final int BADGES_FAILED = 781;
	
	public static final int BADGE_GIVE_DONE = 782;
	public static final int BADGE_GIVE_FAILED = 783;
	
	public static final int BADGE_MEMBERS_DONE = 784;
	public static final int BADGE_MEMBERS_FAILED = 785;
}
