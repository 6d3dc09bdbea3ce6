/*
 * Holds fixed integer attribute arrays and small index constants as static finals. The arrays are
 * filled once, in the static block, when the class loads.
 */
package app.resources;

// Generated styleable attribute arrays and their indices
public final class StyleableAttrs {
    // Scalar offsets
    public static final int indexZero = 0x00000000;
    public static final int indexOne = 0x00000001;
    public static final int indexTwo = 0x00000002;
    /**
     * typeZero and typeOne have the same values as indexZero and indexOne, so comparing them
     * cannot tell the two groups apart.
     */
    public static final int typeZero = 0x00000000;
    public static final int typeOne = 0x00000001;

    /**
     * These are final with no initializer, so the static block must assign each one exactly once.
     * Their elements can still be changed.
     */
    public static final int[] mixedAttrs;
    public static final int[] appAttrs;
    public static final int[] extendedAttrs;
    public static final int[] baseAttrs;
    public static final int[] reducedAttrs;
    public static final int[] frameworkAttrs;
    public static final int[] pairAttrs;

    static {
        mixedAttrs = new int[]{
                0x010101a5, 0x0101031f, 0x7f04002d
        };
        appAttrs = new int[]{
                0x7f04019c, 0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f0401a0, 0x7f0401a1, 0x7f0401a2
        };
        extendedAttrs = new int[]{
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
                0x7f04019a, 0x7f0401a3, 0x7f0401a5, 0x7f0401a6, 0x7f040407
        };
        baseAttrs = new int[]{
                0x01010003, 0x010100d0, 0x010100d1
        };
        // This is baseAttrs without its middle value, so position 1 here holds what position 2
        // holds in baseAttrs.
        reducedAttrs = new int[]{
                0x01010003, 0x010100d1
        };
        frameworkAttrs = new int[]{
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3,
                0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511,
                0x01010512, 0x01010513
        };
        // Its first value is also the first entry of mixedAttrs.
        pairAttrs = new int[]{
                0x010101a5, 0x01010514
        };
    }
}
