package com.brilalor.android.app.objectives;

import app.list.ListItem;
import app.model.TaskItem;

import java.util.List;
import java.util.TreeMap;

/**
 * Dates, progress and status are kept as unparsed strings. The getters return the stored map
 * itself, so changes made by a caller show up here.
 */
public class ObjectiveDetail extends ListItem {
	private String objectiveId;
	private String title;
	private String subtitle;
	private String progress;
	private String status;
	private String ownerName;
	private String startDate;
	private String endDate;
	private String dueDate;
	private boolean completed;
	private boolean archived;
	private String imageUrl;
	/**
	 * TreeMap keeps period keys in ascending integer order. The constructor starts it empty, but
	 * setItemsByPeriod can replace it with null.
	 */
	private TreeMap<Integer, List<TaskItem>> itemsByPeriod;

	public ObjectiveDetail() {
		itemsByPeriod = new TreeMap<Integer, List<TaskItem>>();
	}

	String getTitle() {
		return title;
	}

	String getSubtitle() {
		return subtitle;
	}

	TreeMap<Integer, List<TaskItem>> getItemsByPeriod() {
		return itemsByPeriod;
	}

	String getDueDate() {
		return dueDate;
	}

	public String getObjectiveId() {
		return objectiveId;
	}

	String getEndDate() {
		return endDate;
	}

	String getStartDate() {
		return startDate;
	}

	String getProgress() {
		return progress;
	}

	String getStatus() {
		return status;
	}

	String getOwnerName() {
		return ownerName;
	}

	boolean isCompleted() {
		return completed;
	}

	boolean isArchived() {
		return archived;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	void setCompleted(boolean completed) {
		this.completed = completed;
	}

	void setArchived(boolean archived) {
		this.archived = archived;
	}

	void setItemsByPeriod(TreeMap<Integer, List<TaskItem>> itemsByPeriod) {
		this.itemsByPeriod = itemsByPeriod;
	}

	void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	void setObjectiveId(String objectiveId) {
		this.objectiveId = objectiveId;
	}

	void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	void setProgress(String progress) {
		this.progress = progress;
	}

	void setStatus(String status) {
		this.status = status;
	}

	void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	String getImageUrl() {
		return imageUrl;
	}

	void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
