package app.model;

import java.io.Serializable;

/**
 * A work stream reference of an action item: its id and name. The fields x and y keep those names
 * because stored action items hold this object Java-serialized.
 */
public class Link implements Serializable {
    // Fixed so that blobs stored by earlier versions still deserialize: the value the JVM derived
    // for the class before its accessors got their present names.
    private static final long serialVersionUID = 6515880388832372996L;

    private int x;
    private String y;

    public int getId() {
        return x;
    }

    public void setId(int id) {
        this.x = id;
    }

    public String getName() {
        return y;
    }

    public void setName(String name) {
        this.y = name;
    }
}
