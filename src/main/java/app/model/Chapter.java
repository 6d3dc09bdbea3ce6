package app.model;

import app.list.ListItem;

import java.util.ArrayList;

/**
 * A work stream: Title is the team name, PageCount the team id. The fields y, z and rank3 hold the
 * name, goal and column id; they keep those names because stored work stream orders are
 * Java-serialized.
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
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

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<Filter> filters) {
        this.filters = filters;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
