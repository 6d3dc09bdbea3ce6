/*
 * Carries one page of a user's objectives as a list item: the user's name, description and image
 * URL for a header, plus the objectives and sub-objectives as list items, a total count and flags.
 * Every accessor only stores or returns a field; setTotalCount is the only public member.
 */
package com.brilalor.android.app.objectives;

import java.util.ArrayList;

import app.list.ListItem;

public class ObjectiveListData extends ListItem {
	private String name;
	private String description;
	/**
	 * completed, hasMore and starred are Boolean objects, so they are null until set, and a caller
	 * unboxing one to boolean would throw NullPointerException.
	 */
	private Boolean completed;
	private Boolean hasMore;
	/**
	 * Both list fields stay null until set, so readers check for null before use.
	 */
	private ArrayList<ListItem> subObjectives;
	private String metricUpdateCount;
	private ArrayList<ListItem> objectives;
	private Boolean starred;
	/**
	 * Stays 0 when never set.
	 */
	private int totalCount;
	private String imageUrl;

	String getName() {
		return name;
	}

	String getDescription() {
		return description;
	}

	Boolean isCompleted() {
		return completed;
	}

	int getTotalCount() {
		return totalCount;
	}

	Boolean getHasMore() {
		return hasMore;
	}

	ArrayList<ListItem> getSubObjectives() {
		return subObjectives;
	}

	String getMetricUpdateCount() {
		return metricUpdateCount;
	}

	ArrayList<ListItem> getObjectives() {
		return objectives;
	}

	Boolean isStarred() {
		return starred;
	}

	void setName(String name) {
		this.name = name;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	void setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
	}

	void setSubObjectives(ArrayList<ListItem> subObjectives) {
		this.subObjectives = subObjectives;
	}

	void setMetricUpdateCount(String metricUpdateCount) {
		this.metricUpdateCount = metricUpdateCount;
	}

	void setObjectives(ArrayList<ListItem> objectives) {
		this.objectives = objectives;
	}

	void setStarred(Boolean starred) {
		this.starred = starred;
	}

	String getImageUrl() {
		return imageUrl;
	}

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
