/*
 * Null-tolerant string checks and joins, plus a test of whether text parses as a JSON object or
 * array.
 */
package common;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // trim drops every character up to and including the space, so text made only of spaces,
        // tabs or newlines counts as blank.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * Concatenates the parts with no separator; null parts are skipped.
     */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                // Each part is appended as its string form, e.g. join("a", null, 1) gives "a1".
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String concat(Object... parts) {
        return join(parts);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean notEquals(String a, String b) {
        // Two nulls count as equal, so notEquals(null, null) is false and notEquals(null, "") is
        // true.
        return a == null ? b != null : !a.equals(b);
    }

    public static boolean isJson(String str) {
        if (isBlank(str)) {
            return false;
        }
        try {
            String s = str.trim();
            // A leading '[' selects array parsing; anything else must parse as an object, so a
            // bare number or quoted string gives false.
            if (s.startsWith("[")) {
                new JSONArray(s);
            } else {
                new JSONObject(s);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
