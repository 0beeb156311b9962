/*
 * Fixed Limits values: 16 for the small limit and 32 for the large one.
 */
package app.limits;

public class DefaultLimits implements Limits {
    private final int smallLimit = 16;
    private final int largeLimit = 32;
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int.
     */
    private final int ttlMillis = 24 * 60 * 60 * 1000;

    @Override
    public int getSmallLimit() {
        return smallLimit;
    }

    @Override
    public int getLargeLimit() {
        return largeLimit;
    }

    @Override
    public int getTtlMillis() {
        return ttlMillis;
    }
}
