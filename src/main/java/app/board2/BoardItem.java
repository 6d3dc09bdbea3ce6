/*
 * Holds one card from a board column as BoardDataHandler reads it from the board-details reply,
 * with each value kept as the string from the JSON. Most fields can only be set; only the
 * description and the board column have getters. The card's id is set through ListItem.
 */
package app.board2;

import app.list.ListItem;

public class BoardItem extends ListItem {

    private String description;
    private String owner;
    private String status;
    private String createAt;
    private String modifiedAt;
    private String userId;
    private String ownerFirstName;
    private String ownerEmail;
    /**
     * Copied from the card's "board_column" key; the card is also stored among the children of its
     * column's TaskGroup.
     */
    private String boardColumn;

    public String getBoardColumn() {
        return boardColumn;
    }

    public String getDescription() {
        return description;
    }

    public void setBoardColumn(String boardColumn) {
        this.boardColumn = boardColumn;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
