package app.resources;

// Generated view id resource values
public final class ViewIds {
    /**
     * Compile-time constants are inlined into callers, so changing one requires recompiling them.
     */
    public static final int firstViewId = 0x7f0a01cd;
    public static final int secondViewId = 0x7f0a040d;
    public static final int thirdViewId = 0x7f0a04f5;
}
