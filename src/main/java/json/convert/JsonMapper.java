/*
 * Deserializes by trying registered deserializers in list order. The first one whose supports
 * accepts the raw class of the target type and that returns non-null wins; if none does, the
 * result is null. fromJson trims its input, parses bracketed text into org.json.alipay.a and
 * braced text into org.json.alipay.b, and hands any other text on as the plain string.
 */
package json.convert;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import types.TypeUtil;

/**
 * Json Mapper utils
 */
public final class JsonMapper {
	/**
	 * Order matters. A null result lets later entries try, and BeanConverter accepts every type,
	 * so it must stay last.
	 */
	static List<Deserializer> deserializers = new ArrayList<Deserializer>();

	static {
		deserializers.add(new PrimitiveConverter());
		deserializers.add(new NumberConverter());
		deserializers.add(new StringConverter());
		deserializers.add(new BooleanConverter());
		deserializers.add(new DateConverter());
		deserializers.add(new CollectionConverter());
		deserializers.add(new ArrayConverter());
		deserializers.add(new BeanConverter());// This should be last, this is for anyone else.
	}



	@SuppressWarnings("unchecked")
	public static final <T> T deserialize(Object origin, Type type) {
		for (Deserializer deserializer : deserializers) {
			if (deserializer.supports(TypeUtil.getRawClass(type))) {
				Object object = deserializer.deserialize(origin, type);
				if (null != object) {
					return (T) object;
				}
			}
		}

		return null;
	}



	public static final Object fromJson(String str, Type type) {
		// Null or empty input returns null without consulting any deserializer.
		if (null == str || str.length() == 0) {
			return null;
		}

		str = str.trim();

		Object json = null;
		String jsonStr = str;
		// For example, " [1,2] " trims to "[1,2]" and goes to org.json.alipay.a, while "42" is
		// passed on unparsed as a string.
		if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {
			json = new org.json.alipay.a(jsonStr);
		} else if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
			json = new org.json.alipay.b(jsonStr);
		} else {
			return deserialize(str, type);
		}

		return deserialize(json, type);
	}
}
