/*
 * Reads a Date from a number or numeric text through NumberConverter.
 */
package json.convert;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Dates travel as milliseconds since 1970.
 */
public final class DateConverter implements Deserializer {
    @Override
    public final boolean supports(Class<?> type) {
        return Date.class.isAssignableFrom(type);
    }

    @Override
    public final Object deserialize(Object origin, Type type) {
        Object millis = NumberConverter.toNumber(origin, Long.class);
        // Non-numeric input yields null; a fraction is truncated, so 1500.9 becomes 1500 ms.
        return millis == null ? null : new Date((Long) millis);
    }
}
