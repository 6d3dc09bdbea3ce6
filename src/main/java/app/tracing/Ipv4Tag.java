/*
 * IntegerTag variant, so an IPv4 address tag carries an Integer value.
 */
package app.tracing;

public class Ipv4Tag extends IntegerTag {

    public Ipv4Tag(String key) {
        super(key);
    }
}
