package com.brilalor.android.app.objectives;

import app.list.ListItem;

/**
 * Progress summary of a goal; unset fields stay 0, false or null.
 */
public class GoalSummary extends ListItem {
    private int progress;
    private boolean completed;
    private String title;
    private String subtitle;
    private String imageUrl;

    int getProgress() {
        return progress;
    }

    String getTitle() {
        return title;
    }

    String getSubtitle() {
        return subtitle;
    }

    boolean isCompleted() {
        return completed;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    void setCompleted(boolean completed) {
        this.completed = completed;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
