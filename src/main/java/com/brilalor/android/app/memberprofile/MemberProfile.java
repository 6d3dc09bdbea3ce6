/*
 * Holds one member's profile as MemberProfileFetcher parses it: identity and manager, images,
 * about-me text, the raw team array, lists of badges, workstreams, key results and objectives, and
 * impact and velocity figures kept as display strings. It has only getters and setters. No field
 * has an initializer, so any value whose response section is absent keeps returning null.
 */
package com.brilalor.android.app.memberprofile;

import app.list.ListItem;

import java.util.List;

import org.json.JSONArray;

class MemberProfile extends ListItem {

	/**
	 * fullName and managerName are each built by the fetcher as first name, a space and last name,
	 * so a missing last name leaves a trailing space.
	 */
	private String userId, fullName, firstName, managerName, managerId;
	/**
	 * keyResultList holds GoalDetail items and objectives holds SwipeObjectiveItem items.
	 */
	private List<ListItem> keyResultList, objectives;
	/**
	 * Set only when the response array has at least one entry; an empty or missing array leaves
	 * the previous value, null on a fresh profile.
	 */
	private List<WorkstreamSummary> recentWorkstreams;
	private List<MemberProfileBadge> badges;
	private String coverImage;
	private String imageUrl;
	private String aboutMe;
	/**
	 * Kept as the unparsed engagement "team" array; consumers must read its JSON themselves.
	 */
	private JSONArray team;

	/**
	 * Taken from the velocity count object, keys "1" and "0", as plain strings, not numbers.
	 */
	private String completedCount;
	private String pendingCount;

	/**
	 * Raw impact strings, stored without conversion; a missing key gives an empty string rather
	 * than null.
	 */
	private String keyResults, ai, badgesReceived,
			commentAndBadgesGiven;

	/**
	 * Already carries a percent sign, so a server value of "40" is stored as "40%".
	 */
	private String progress;
	private String progressColor;


	String getCoverImage() {
		return coverImage;
	}

	void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	String getImageUrl() {
		return imageUrl;
	}

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	String getFullName() {
		return fullName;
	}

	void setFullName(String fullName) {
		this.fullName = fullName;
	}

	String getProgress() {
		return progress;
	}

	void setProgress(String progress) {
		this.progress = progress;
	}

	String getProgressColor() {
		return progressColor;
	}

	void setProgressColor(String progressColor) {
		this.progressColor = progressColor;
	}

	List<ListItem> getKeyResultList() {
		return keyResultList;
	}

	void setKeyResultList(List<ListItem> keyResultList) {
		this.keyResultList = keyResultList;
	}

	List<WorkstreamSummary> getRecentWorkstreams() {
		return recentWorkstreams;
	}

	void setRecentWorkstreams(List<WorkstreamSummary> recentWorkstreams) {
		this.recentWorkstreams = recentWorkstreams;
	}

	List<MemberProfileBadge> getBadges() {
		return badges;
	}

	void setBadges(List<MemberProfileBadge> badges) {
		this.badges = badges;
	}

	String getKeyResults() {
		return keyResults;
	}

	void setKeyResults(String keyResults) {
		this.keyResults = keyResults;
	}

	String getAi() {
		return ai;
	}

	void setAi(String ai) {
		this.ai = ai;
	}

	String getBadgesReceived() {
		return badgesReceived;
	}

	void setBadgesReceived(String badgesReceived) {
		this.badgesReceived = badgesReceived;
	}

	String getCommentAndBadgesGiven() {
		return commentAndBadgesGiven;
	}

	void setCommentAndBadgesGiven(String commentAndBadgesGiven) {
		this.commentAndBadgesGiven = commentAndBadgesGiven;
	}

	String getCompletedCount() {
		return completedCount;
	}

	void setCompletedCount(String completedCount) {
		this.completedCount = completedCount;
	}

	String getPendingCount() {
		return pendingCount;
	}

	void setPendingCount(String pendingCount) {
		this.pendingCount = pendingCount;
	}

	List<ListItem> getObjectives() {
		return objectives;
	}

	void setObjectives(List<ListItem> objectives) {
		this.objectives = objectives;
	}


	String getFirstName() {
		return firstName;
	}

	String getManagerName() {
		return managerName;
	}

	void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	String getManagerId() {
		return managerId;
	}

	void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	JSONArray getTeam() {
		return team;
	}

	void setTeam(JSONArray team) {
		this.team = team;
	}

	String getAboutMe() {
		return aboutMe;
	}

	void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

}
