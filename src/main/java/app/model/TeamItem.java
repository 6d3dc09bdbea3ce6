package app.model;

import app.list.ListItem;

/**
 * A team: X is the id, Y the name, Z the owner.
 */
public class TeamItem extends ListItem {
    private int x;
    private String y;
    private int z;
    private String label5;
    private int count;
    private int kind;
    private String note;
    private String hint;
    private String theme;
    private String alias;
    private int rank2;
    private int weight;
    private int priority4;
    private int score;
    private int level;
    private String tag;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public String getLabel5() {
        return label5;
    }

    public void setLabel5(String label5) {
        this.label5 = label5;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getRank2() {
        return rank2;
    }

    public void setRank2(int rank2) {
        this.rank2 = rank2;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getPriority4() {
        return priority4;
    }

    public void setPriority4(int priority4) {
        this.priority4 = priority4;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
