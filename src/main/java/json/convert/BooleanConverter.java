/*
 * Passes booleans through on output and reads them from any value's text on input.
 */
package json.convert;

import java.lang.reflect.Type;

public final class BooleanConverter implements Deserializer, Serializer {
    @Override
    public final Object serialize(Object origin) {
        return origin;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return type == Boolean.class;
    }

    @Override
    public final Object deserialize(Object origin, Type type) {
        // Boolean.valueOf is true only for "true" in any case; "1" or "yes" become false.
        return Boolean.valueOf(origin.toString());
    }
}
