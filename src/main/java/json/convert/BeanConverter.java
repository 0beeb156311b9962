/*
 * Serializes any object by reflection. It walks the declared non-static fields of its class and
 * each superclass below Object, converts each non-null value through
 * JsonSerializer.toSerializable, and stores the results in a TreeMap keyed by field name.
 * Deserializing works in reverse. Only an org.json.alipay.b origin is accepted. The target class
 * is created with its no-arg constructor and the same field walk runs. Each field for which
 * objJson.b(name) is true is set to JsonMapper.deserialize of objJson.a(name) under the field's
 * generic type.
 */
package json.convert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bean converter. The converter would be the last one, it supports any type as an object.
 */
public final class BeanConverter implements Deserializer, Serializer {
    @Override
    public final Object serialize(Object origin) {
        // A TreeMap emits keys in sorted order. The walk goes from subclass up, so when a
        // superclass field shares a name with a subclass field, the later put wins and the
        // superclass value is kept.
        Map<String, Object> json = new TreeMap<String, Object>();
        Class<?> originClass = origin.getClass();
        Field[] fields;
        while (true) {
            fields = originClass.getDeclaredFields();

            // The field array is fetched before this check, but Object's own fields are never
            // processed.
            if (originClass.equals(Object.class))
                break;

            if (fields == null || fields.length <= 0) {
                originClass = originClass.getSuperclass();
                continue;
            }

            for (Field field : fields) {
                Object fieldObject = null;
                // this$0 is the hidden link from an inner class to its outer instance; skipping it
                // keeps the enclosing object out of the output. Static fields are not bean state.
                if (field != null && !"this$0".equals(field.getName())
                        && !Modifier.isStatic(field.getModifiers())) {
                    boolean isAccessible = field.isAccessible();
                    field.setAccessible(true);
                    try {
                        fieldObject = field.get(origin);
                        if (fieldObject != null) {
                            field.setAccessible(isAccessible);
                            fieldObject = JsonSerializer.toSerializable(fieldObject);
                        }
                    } catch (Exception e) {
                        // Reflection failures leave unchecked, so serialize declares no checked
                        // exceptions.
                        throw sneakyThrow(e);
                    }
                }

                // Null fields are left out of the map entirely, so they are absent from the
                // output.
                if (fieldObject != null) {
                    json.put(field.getName(), fieldObject);
                }
            }

            originClass = originClass.getSuperclass();
        }

        return json;
    }

    @Override
    public final boolean supports(Class<?> type) {
        // Accepting every type is why this converter sits last in both JsonMapper's and
        // JsonSerializer's lists; anything earlier converters decline ends here.
        return true;// anyway supported
    }

    @Override
    public final Object deserialize(Object origin, Type type) {
        // The check is an exact class match, so a subclass of org.json.alipay.b also returns null.
        if (!origin.getClass().equals(org.json.alipay.b.class))
            return null;

        org.json.alipay.b objJson = (org.json.alipay.b) origin;
        Class<?> originClass;
        Field[] fields;
        Object targetObject;

        // Only a plain Class works here; a parameterized type fails this cast.
        originClass = (Class<?>) type;
        try {
            // Requires an accessible no-arg constructor. Fields not matched below keep whatever
            // that constructor set.
            targetObject = originClass.newInstance();
            while (true) {
                if (originClass.equals(Object.class))
                    break;

                fields = originClass.getDeclaredFields();

                if (fields == null || fields.length <= 0) {
                    originClass = originClass.getSuperclass();
                    continue;
                }

                for (Field tField : fields) {
                    String fName = tField.getName();
                    Type type_ = tField.getGenericType();

                    if (objJson.b(fName)) {
                        tField.setAccessible(true);
                        // Recursion through JsonMapper means a List<Foo> field is rebuilt by
                        // CollectionConverter, and a nested bean by this class again.
                        tField.set(targetObject, JsonMapper.deserialize(objJson.a(fName), type_));
                    }
                }

                originClass = originClass.getSuperclass();
            }
        } catch (InstantiationException e) {
            throw sneakyThrow(e);
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }

        return targetObject;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so callers need no throws clause.
        // The method never returns; writing throw sneakyThrow(e) just satisfies flow analysis.
        throw (T) thrown;
    }
}
