/*
 * A plain holder for an int identifier kept in count, a name, and the Label entries grouped under
 * it.
 */
package app.model;

import java.util.List;

/**
 * A team function with its work streams: Count is the id.
 */
public class Category {
    private int count;
    private String name;
    /**
     * The setter keeps the caller's list reference, and the field is null until set, so check it
     * before iterating.
     */
    private List<Label> labels;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }
}
