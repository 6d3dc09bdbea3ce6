package app.model;

/**
 * A work stream of a team function: Code is the id, Text the name, Color the goal.
 */
public class Label {
    private int code;
    private String text;
    private String color;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
