package app.model;

import app.list.ListItem;

import java.util.ArrayList;

/**
 * A work stream: Title is the team name. The fields y, z, rank3, index, pageCount, startPage,
 * endPage, depth, sortKey and anchor hold the name, goal, column id, type, team id, status, total
 * action item count, total red RAG count, column name and team name; they keep those names because
 * stored work stream orders are Java-serialized.
 */
public class Chapter extends ListItem {
    // Fixed so that blobs stored by earlier versions still deserialize: the value the JVM derived
    // for the class before its accessors got their present names.
    private static final long serialVersionUID = -8684078779759445484L;

    private String y;
    private String z;
    private int index;
    private String title;
    private int pageCount;
    private int startPage;
    private int endPage;
    private int depth;
    private WorkStreamType content;
    private int rank3;
    private String sortKey;
    private ArrayList<Filter> filters;
    private String anchor;
    private boolean bookmarked;

    public String getName() {
        return y;
    }

    public void setName(String name) {
        this.y = name;
    }

    public String getGoal() {
        return z;
    }

    public void setGoal(String goal) {
        this.z = goal;
    }

    public int getType() {
        return index;
    }

    public void setType(int type) {
        this.index = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTeamId() {
        return pageCount;
    }

    public void setTeamId(int teamId) {
        this.pageCount = teamId;
    }

    public int getStatus() {
        return startPage;
    }

    public void setStatus(int status) {
        this.startPage = status;
    }

    public int getTotalAiCount() {
        return endPage;
    }

    public void setTotalAiCount(int totalAiCount) {
        this.endPage = totalAiCount;
    }

    public int getTotalRedRagCount() {
        return depth;
    }

    public void setTotalRedRagCount(int totalRedRagCount) {
        this.depth = totalRedRagCount;
    }

    public WorkStreamType getContent() {
        return content;
    }

    public void setContent(WorkStreamType content) {
        this.content = content;
    }

    public void setColumnId(int columnId) {
        this.rank3 = columnId;
    }

    public void setColumnName(String columnName) {
        this.sortKey = columnName;
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<Filter> filters) {
        this.filters = filters;
    }

    public String getTeamName() {
        return anchor;
    }

    public void setTeamName(String teamName) {
        this.anchor = teamName;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
