package app.flags;

/**
 * Lazily built flag arrays shared by every caller.
 */
public class FlagValues {
    private static int[] defaultFlags = null;
    private static int[] extraFlags = null;

    /**
     * Each call returns the same array instance, so changing an element changes it for all later
     * callers.
     */
    public static int[] getDefaultFlags() {
        if (defaultFlags == null) {
            defaultFlags = new int[]{0x10000000, 0x08000};
        }
        return defaultFlags;
    }

    public static int[] getExtraFlags() {
        if (extraFlags == null) {
            extraFlags = new int[]{0x4000000, };
        }
        return extraFlags;
    }
}
