/*
 * Holds the data shown for one goal as a list item, grouping owner and period objects, display
 * text, ids, flags, timestamps, counts, raw JSON objects and task lists by group. It has no logic:
 * each field is read and written only through its accessors, and many of these are
 * package-private, so only code in this package can fill those fields.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;
import app.model.TaskItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GoalDetail extends ListItem {
  private GoalSummary owner;
  private Objective periodInfo;
  private String title;
  private String subtitle;
  private String footnote;
  /**
   * Stored as given; no range is checked here.
   */
  private int progressLevel;
  private String teamId;
  private String ownerId;
  private String ownerName;
  private String pictureUrl;
  private boolean editable;
  private boolean archived;
  private String goalName;
  private String goalDescription;
  private String ownerPicture;
  private String imageUrl;
  /**
   * createdAt and updatedAt stay 0 until set, and this class does not fix their unit.
   */
  private long createdAt;
  private long updatedAt;
  /**
   * Null until setTaggedUserIds runs; the setter keeps the caller's list itself, not a copy.
   */
  private List<Integer> taggedUserIds;
  /**
   * Set on its own; nothing in this class ties it to a list of comments.
   */
  private int commentCount;
  /**
   * detailsJson and progressJson are stored and returned as the same JSONObject instances, so a
   * caller that changes one changes what every later reader sees.
   */
  private JSONObject detailsJson;
  /**
   * Starts as an empty TreeMap, so readers can iterate without a null check and get the groups in
   * ascending key order, unless setGroupedItems passes null.
   */
  private TreeMap<Integer, List<TaskItem>> groupedItems = new TreeMap<>();
  private JSONObject progressJson;
  private int totalCount;
  /**
   * Unlike groupedItems, this starts as null, so readers must check it before use.
   */
  private ArrayList<ListItem> children = null;

  public String getOwnerName() {
    return ownerName;
  }

  JSONObject getProgressJson() {
    return progressJson;
  }

  String getPictureUrl() {
    return pictureUrl;
  }

  public String getSubtitle() {
    return subtitle;
  }

  String getOwnerPicture() {
    return ownerPicture;
  }

  public int getCommentCount() {
    return commentCount;
  }

  /**
   * Returns the live map, not a copy, so changes made through it change this item.
   */
  TreeMap<Integer, List<TaskItem>> getGroupedItems() {
    return groupedItems;
  }

  ArrayList<ListItem> getChildren() {
    return children;
  }

  int getTotalCount() {
    return totalCount;
  }

  JSONObject getDetailsJson() {
    return detailsJson;
  }

  public String getGoalDescription() {
    return goalDescription;
  }

  public String getTitle() {
    return title;
  }

  String getOwnerId() {
    return ownerId;
  }

  String getTeamId() {
    return teamId;
  }

  GoalSummary getOwner() {
    return owner;
  }

  Objective getPeriodInfo() {
    return periodInfo;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  List<Integer> getTaggedUserIds() {
    return taggedUserIds;
  }

  public String getGoalName() {
    return goalName;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }

  int getProgressLevel() {
    return progressLevel;
  }

  public String getFootnote() {
    return footnote;
  }

  boolean isArchived() {
    return archived;
  }

  boolean isEditable() {
    return editable;
  }

  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  void setProgressJson(JSONObject progressJson) {
    this.progressJson = progressJson;
  }

  void setPictureUrl(String pictureUrl) {
    this.pictureUrl = pictureUrl;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  void setOwnerPicture(String ownerPicture) {
    this.ownerPicture = ownerPicture;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  /**
   * Replaces the map reference, so a null argument drops the empty default.
   */
  void setGroupedItems(TreeMap<Integer, List<TaskItem>> groupedItems) {
    this.groupedItems = groupedItems;
  }

  void setArchived(boolean archived) {
    this.archived = archived;
  }

  void setChildren(ArrayList<ListItem> children) {
    this.children = children;
  }

  void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  void setDetailsJson(JSONObject detailsJson) {
    this.detailsJson = detailsJson;
  }

  public void setGoalDescription(String goalDescription) {
    this.goalDescription = goalDescription;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  void setTeamId(String teamId) {
    this.teamId = teamId;
  }

  void setOwner(GoalSummary owner) {
    this.owner = owner;
  }

  void setEditable(boolean editable) {
    this.editable = editable;
  }

  void setPeriodInfo(Objective periodInfo) {
    this.periodInfo = periodInfo;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  void setTaggedUserIds(List<Integer> taggedUserIds) {
    this.taggedUserIds = taggedUserIds;
  }

  public void setGoalName(String goalName) {
    this.goalName = goalName;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  void setProgressLevel(int progressLevel) {
    this.progressLevel = progressLevel;
  }

  public void setFootnote(String footnote) {
    this.footnote = footnote;
  }

  String getImageUrl() {
    return imageUrl;
  }

  void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
