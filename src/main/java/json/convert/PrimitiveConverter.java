/*
 * Reads primitive-typed values from parsed JSON by routing each primitive class to its boxed
 * conversion, and passes values through on output.
 */
package json.convert;

import java.lang.reflect.Type;

public final class PrimitiveConverter implements Deserializer, Serializer {
    @Override
    public final Object serialize(Object origin) {
        return origin;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return type.isPrimitive();
    }

    @Override
    public final Object deserialize(Object origin, Type type) {
        if (type == boolean.class) return Boolean.valueOf(origin.toString());
        if (type == char.class) {
            String s = origin.toString();
            // Only the first character is kept, so "abc" becomes 'a'; an empty string gives null.
            return s.isEmpty() ? null : s.charAt(0);
        }
        // Numeric primitives reuse NumberConverter.toNumber with the matching wrapper class, so
        // the same parsing and truncation apply.
        if (type == int.class) return NumberConverter.toNumber(origin, Integer.class);
        if (type == long.class) return NumberConverter.toNumber(origin, Long.class);
        if (type == double.class) return NumberConverter.toNumber(origin, Double.class);
        if (type == float.class) return NumberConverter.toNumber(origin, Float.class);
        if (type == short.class) return NumberConverter.toNumber(origin, Short.class);
        if (type == byte.class) return NumberConverter.toNumber(origin, Byte.class);
        // void.class is the only primitive class left, and yields null.
        return null;
    }
}
