package app.model;

import java.io.Serializable;

/**
 * A badge: Level is the id, Name the image file name, Value the badge name.
 */
public class Tag implements Serializable {
    private int level;
    private String name;
    private String value;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
