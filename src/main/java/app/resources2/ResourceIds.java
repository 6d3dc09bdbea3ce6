package app.resources2;

public final class ResourceIds {
    /**
     * A blank final, so the static block must assign it exactly once.
     */
    public static final int RESOURCE_ID;

    // Assigned at class initialization, so it is not a compile-time constant
    static {
        RESOURCE_ID = 2131886832;
    }
}
