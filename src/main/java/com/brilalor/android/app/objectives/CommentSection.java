/*
 * Holds parsed comment data as a list item: comment rows, a count and an image URL, each null or 0
 * until its setter runs.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;

import java.util.ArrayList;

class CommentSection extends ListItem {

    private ArrayList<ListItem> comments;
    /**
     * Set separately from comments, so callers must keep the two consistent.
     */
    private int commentCount;
    private String imageUrl;

    public ArrayList<ListItem> getComments() {
        return comments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setComments(ArrayList<ListItem> comments) {
        this.comments = comments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
