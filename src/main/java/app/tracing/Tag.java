/*
 * Abstract tag base holding one final string; T only types values.
 */
package app.tracing;

public abstract class Tag<T> {
    protected final String value;

    public Tag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
