/*
 * Serializes any Java array element by element into a list, and deserializes one particular JSON
 * array class back into a typed array by converting each element to the component type. Both
 * directions recurse through JsonSerializer and JsonMapper for the elements.
 */
package json.convert;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import types.TypeUtil;

/**
 * Converts between Java arrays and the JSON array type.
 */
public final class ArrayConverter implements Deserializer, Serializer {
    @Override
    public final Object serialize(Object origin) {
        List<Object> targets = new ArrayList<Object>();
        // Array.getLength and Array.get also work on primitive arrays, so an int[] becomes a list
        // of boxed values.
        for (int i = 0; i < Array.getLength(origin); i++) {
            targets.add(JsonSerializer.toSerializable(Array.get(origin, i)));
        }
        return targets;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return type.isArray();
    }

    @Override
    public final Object deserialize(Object origin, Type type) {
        // Only that exact class is accepted, not subclasses; any other input yields null.
        if (!origin.getClass().equals(org.json.alipay.a.class))
            return null;
        org.json.alipay.a jsonArr = (org.json.alipay.a) origin;
        // The element type keeps generic information, e.g. List<String>[] gives List<String>,
        // while rawChild is the erased class that Array.newInstance needs.
        Type childType = type instanceof GenericArrayType
                ? ((GenericArrayType) type).getGenericComponentType() : ((Class<?>) type).getComponentType();
        Class<?> rawChild = TypeUtil.getRawClass(type).getComponentType();
        Object array = Array.newInstance(rawChild, jsonArr.a());
        for (int i = 0; i < jsonArr.a(); i++) {
            Array.set(array, i, JsonMapper.deserialize(jsonArr.a(i), childType));
        }
        return array;
    }
}
