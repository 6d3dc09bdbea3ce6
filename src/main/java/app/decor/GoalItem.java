/*
 * Holds one goal row, with each field a String passed through its getter and setter unchanged.
 * GoalViewHolder reads these values to fill the row, parsing percentage as an integer and
 * fillColor as a colour.
 */
package app.decor;

import java.util.ArrayList;

import app.list.ListItem;

public class GoalItem extends ListItem {

    private String goal;
    private String daysLeft;
    private String date;
    /**
     * Kept as text such as "45" or "-1"; GoalViewHolder shows "-1" as "--".
     */
    private String percentage;
    private String fillColor;
    private String teamName;
    private String ownerName;

    /**
     * setChildren keeps the caller's list itself, so later changes to that list show through
     * getChildren.
     */
    private ArrayList<ListItem> children;

    public String getDate() {
        return date;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    public String getGoal() {
        return goal;
    }

    public String getPercentage() {
        return percentage;
    }
    public String getFillColor() {
        return fillColor;
    }

    public ArrayList<ListItem> getChildren() {
        return children;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDaysLeft(String daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }
    public void setChildren(ArrayList<ListItem> children) {
        this.children = children;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
