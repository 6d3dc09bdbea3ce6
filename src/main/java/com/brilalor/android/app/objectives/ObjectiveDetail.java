/*
 * Holds one comment entry on an objective as a list item: who wrote it and when, its text, the
 * object it refers to, whether the viewer may edit or delete it, an image URL, and task items
 * grouped by an integer period. Values go in through package-private setters and come back
 * unchanged; only the constructor and getComment are public.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;
import app.model.TaskItem;

import java.util.List;
import java.util.TreeMap;

/**
 * The comment fields are kept as unparsed strings. The getters return the stored map
 * itself, so changes made by a caller show up here.
 */
public class ObjectiveDetail extends ListItem {
	private String comment;
	private String authorId;
	private String authorName;
	private String intervalText;
	private String objectId;
	private String objectType;
	private String dataValue;
	private String commentedOn;
	private String commentId;
	/**
	 * Both flags are false until their setters run, so an entry nobody has marked allows neither
	 * edit nor delete.
	 */
	private boolean deletable;
	private boolean editable;
	private String imageUrl;
	/**
	 * A TreeMap keeps period keys in ascending order, so iterating it visits, for example, period
	 * 1 before 2 before 10.
	 */
	private TreeMap<Integer, List<TaskItem>> itemsByPeriod;

	public ObjectiveDetail() {
		// Starting with an empty map means getItemsByPeriod never returns null unless null is
		// later passed to setItemsByPeriod.
		itemsByPeriod = new TreeMap<Integer, List<TaskItem>>();
	}

	String getAuthorId() {
		return authorId;
	}

	String getAuthorName() {
		return authorName;
	}

	TreeMap<Integer, List<TaskItem>> getItemsByPeriod() {
		return itemsByPeriod;
	}

	String getCommentId() {
		return commentId;
	}

	public String getComment() {
		return comment;
	}

	String getCommentedOn() {
		return commentedOn;
	}

	String getDataValue() {
		return dataValue;
	}

	String getIntervalText() {
		return intervalText;
	}

	String getObjectId() {
		return objectId;
	}

	String getObjectType() {
		return objectType;
	}

	boolean isDeletable() {
		return deletable;
	}

	boolean isEditable() {
		return editable;
	}

	void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Stores the given map reference, replacing the one made in the constructor.
	 */
	void setItemsByPeriod(TreeMap<Integer, List<TaskItem>> itemsByPeriod) {
		this.itemsByPeriod = itemsByPeriod;
	}

	void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	void setComment(String comment) {
		this.comment = comment;
	}

	void setCommentedOn(String commentedOn) {
		this.commentedOn = commentedOn;
	}

	void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	void setIntervalText(String intervalText) {
		this.intervalText = intervalText;
	}

	void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	String getImageUrl() {
		return imageUrl;
	}

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
