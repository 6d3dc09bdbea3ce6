/*
 * Data holder for one comment row, read by CommentViewHolder: the comment text, the commenter
 * name, avatar and image URLs, the display time and a mode string. mode defaults to "", so the
 * holder's equals check on it cannot meet null unless null is set.
 */
package ai.history;

import java.util.List;

import app.list.ListItem;

public class CommentItem extends ListItem {

    /**
     * sequence and likeCount both start at 0.
     */
    private int sequence = 0;
    /**
     * createdAt has a setter only in this class.
     */
    private String commentId;
    /**
     * Name of the commenter
     */
    private String commenterName;
    /**
     * Text representation of the time of this comment.
     */
    private String timeText;
    /**
     * The actual comment text as appears in the comment list.
     */
    private String comment;
    private String avatarUrl;
    private String imageUrl;
    private String createdAt;
    /**
     * Comment mode; "update_mode" lets a parent comment show a reply link.
     */
    private String mode = "";
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * later changes made by the caller show through getMentions.
     */
    private List<String> mentions;
    private int likeCount = 0;

    public int getLikeCount() {
        return likeCount;
    }

    public int getSequence() {
        return sequence;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getComment() {
        return comment;
    }

    public String getMode() {
        return mode;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public List<String> getMentions() {
        return mentions;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setMentions(List<String> mentions) {
        this.mentions = mentions;
    }

}
