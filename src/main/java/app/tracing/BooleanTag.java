/*
 * Tag whose values are typed Boolean; the key string goes to Tag.
 */
package app.tracing;

public class BooleanTag extends Tag<Boolean> {

    public BooleanTag (String key) {
        super(key);
    }
}
