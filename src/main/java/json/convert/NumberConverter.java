/*
 * Passes numbers through on output and parses any value's text into the requested numeric wrapper
 * on input; DateConverter and PrimitiveConverter share toNumber.
 */
package json.convert;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;

public final class NumberConverter implements Deserializer, Serializer {
    @Override
    public final Object serialize(Object origin) {
        return origin;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return Number.class.isAssignableFrom(type);
    }

    @Override
    public final Object deserialize(Object origin, Type type) {
        // The type is cast to Class, so only plain class types are expected here.
        return toNumber(origin, (Class<?>) type);
    }

    /** Numbers and numeric strings to the wrapper class asked for; null for anything else. */
    static Object toNumber(Object origin, Class<?> type) {
        BigDecimal d;
        try {
            // Parsing through BigDecimal accepts forms such as " 1e3 " or "12.50"; text that is
            // not a number gives null.
            d = new BigDecimal(origin.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Narrowing truncates the fraction and wraps like a cast, e.g. 3.9 as Integer is 3 and 300
        // as Byte is 44.
        if (type == Integer.class) return d.intValue();
        if (type == Long.class) return d.longValue();
        if (type == Double.class) return d.doubleValue();
        if (type == Float.class) return d.floatValue();
        if (type == Short.class) return d.shortValue();
        if (type == Byte.class) return d.byteValue();
        if (type == BigInteger.class) return d.toBigInteger();
        if (type == BigDecimal.class || type == Number.class) return d;
        // Other Number subclasses pass supports but end up here as null.
        return null;
    }
}
