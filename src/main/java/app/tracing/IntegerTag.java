/*
 * Tag for Integer values; Tag stores the key string it is given.
 */
package app.tracing;

public class IntegerTag extends Tag<Integer> {
    public IntegerTag(String key) {
        super(key);
    }
}
