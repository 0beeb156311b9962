package json.convert;

import java.lang.reflect.Type;

/**
 * Turns a parsed JSON value into an object of the given type; null when it cannot.
 */
public interface Deserializer {
    Object deserialize(Object origin, Type type);

    boolean supports(Class<?> type);
}
