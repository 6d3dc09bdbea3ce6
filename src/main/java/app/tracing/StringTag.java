/*
 * Tag for String values, keeping the given key through Tag's constructor.
 */
package app.tracing;

public class StringTag extends Tag<String> {
    public StringTag(String key) {
        super(key);
    }
}
