/*
 * Holds one team goal as ObjectivesRequest.parseGoals builds it. Every value is a String, with
 * numeric JSON fields turned into text, so an absent number arrives as "0" and an absent string as
 * "". Only goal, percentage, percentageColor and the two full-name fields have getters here; the
 * other fields are set but not read in this class.
 */
package app.decor;

import app.list.ListItem;

public class TeamObjectiveItem extends ListItem {


    private String goal;
    private String daysLeft;
    /**
     * Coming from ObjectivesRequest, this is integer text such as "45", or "0" when the reply
     * lacks the value.
     */
    private String percentage;
    private String teamName;
    private String ownerName;
    private String ownerFullName;
    /**
     * The goal_percentage_color string exactly as the reply sent it; nothing here checks that it
     * is a valid colour.
     */
    private String percentageColor;
    /**
     * The start and target dates hold the reply's long values as decimal text, with "0" when
     * absent.
     */
    private String targetDate;
    private String achieveBy;
    private String startDate;
    private String status;
    private String teamId;
    private String userId;
    private String owner;
    private String type;
    /**
     * The full name with the last name, kept apart from ownerFullName; both are the reply's text
     * unchanged.
     */
    private String ownerFullNameWithLast;
    private String ownerTitle;
    private String imageUrl;

    public String getGoal() {
        return goal;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getPercentageColor() {
        return percentageColor;
    }


    public void setAchieveBy(String achieveBy) {
        this.achieveBy = achieveBy;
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

    public void setPercentageColor(String percentageColor) {
        this.percentageColor = percentageColor;
    }



    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerFullName(String ownerFullName) {
        this.ownerFullName = ownerFullName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerFullNameWithLast(String ownerFullNameWithLast) {
        this.ownerFullNameWithLast = ownerFullNameWithLast;
    }

    public void setOwnerTitle(String ownerTitle) {
        this.ownerTitle = ownerTitle;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerFullName() {
        return ownerFullName;
    }

    public String getOwnerFullNameWithLast() {
        return ownerFullNameWithLast;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
