/*
 * Turns objects into JSON text in two steps. toSerializable reduces a value to simple types, lists
 * or maps by asking serializers in order, using the first non-null result. toJson then renders
 * that result through org.json.alipay.b.d, org.json.alipay.a or org.json.alipay.b. The serializer
 * list differs from JsonMapper's deserializer list in having no DateConverter.
 */
package json.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import types.TypeUtil;

public final class JsonSerializer {
    private static List<Serializer> serializers = new ArrayList<Serializer>();

    static {
        serializers.add(new PrimitiveConverter());
        serializers.add(new NumberConverter());
        serializers.add(new StringConverter());
        serializers.add(new BooleanConverter());
        serializers.add(new CollectionConverter());
        serializers.add(new ArrayConverter());
        serializers.add(new BeanConverter());
    }

    public static String toJson(Object origin) {
        if (null == origin) {
            return null;
        }

        Object obj = toSerializable(origin);
        // The check applies to the reduced value, not the original, so a wrapper serialized down
        // to a string is emitted through org.json.alipay.b.d.
        if (TypeUtil.isSimpleType(obj.getClass())) {
            return org.json.alipay.b.d(obj.toString());
        }

        if (Collection.class.isAssignableFrom(obj.getClass())) {
            @SuppressWarnings("rawtypes")
            List target = (List) obj;
            return new org.json.alipay.a(target).toString();
        }

        if (Map.class.isAssignableFrom(obj.getClass())) {
            @SuppressWarnings("rawtypes")
            Map source = (Map) obj;
            // BeanConverter's TreeMap output arrives here, so bean fields appear in sorted key
            // order.
            return new org.json.alipay.b(source).toString();
        }

        throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
    }

    /**
     * object to basic type
     */
    public static Object toSerializable(Object origin) {
        if (null == origin) {
            // Returning null here is why BeanConverter's null fields stay out of the map.
            return null;
        }

        for (Serializer serializer : serializers) {
            if (serializer.supports(origin.getClass())) {
                Object object = serializer.serialize(origin);
                if (null != object) {
                    return object;
                }
            }
        }

        throw new IllegalArgumentException("Unsupported Class : " + origin.getClass());
    }
}
