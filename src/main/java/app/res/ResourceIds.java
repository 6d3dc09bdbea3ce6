/*
 * Exposes a single int constant as a static field.
 */
package app.res;

public final class ResourceIds {

    public static final int resourceId = 2131886326;
}
