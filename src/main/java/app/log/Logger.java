/*
 * Log sink with an untagged print and tagged debug, error and info levels.
 */
package app.log;

public interface Logger {
    void print(final String msg);

    void debug(final String tag, final String msg);

    void error(final String tag, final String msg);

    void info(final String tag, final String msg);
}
