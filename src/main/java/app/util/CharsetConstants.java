package app.util;

/**
 * Charset names the byte conversions use.
 */
public class CharsetConstants {
    public static final String DEFAULT_CHARSET = "UTF-8";
}
