/*
 * Supplies a small and a large limit plus a time-to-live in milliseconds.
 */
package app.limits;

public interface Limits {
    int getSmallLimit();
    int getLargeLimit();
    int getTtlMillis();
}
