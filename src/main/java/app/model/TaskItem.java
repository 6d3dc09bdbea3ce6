package app.model;

import app.list.ListItem;

/**
 * Task item details
 */
public class TaskItem extends ListItem {
    private int key;
    private String label;

    /**
     * Get key
     *
     * @return key
     */
    public int getKey() {
        return key;
    }

    /**
     * Get label
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set key
     *
     * @param key
     */
    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Set label
     *
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Equality depends on key alone, so items with the same key but different labels are equal.
     * The getClass check means a subclass instance never equals a TaskItem.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TaskItem taskItem = (TaskItem) obj;
        return key == taskItem.key;
    }
}
