/*
 * Converts collections in both directions. serialize turns any Iterable into an ArrayList of its
 * elements, each passed through toSerializable, in iteration order. deserialize accepts only
 * org.json.alipay.a. It builds a concrete collection for the declared raw type, takes the element
 * type from the first type argument, and fills the collection by sending each item through
 * JsonMapper.deserialize.
 */
package json.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import types.TypeUtil;

public final class CollectionConverter implements Deserializer, Serializer {
	@Override
	public final Object serialize(Object origin) {
		List<Object> targets = new ArrayList<Object>();
		// supports admits only Collection types, so this cast holds whenever the serializer chain
		// picks this converter.
		for (Object obj : (Iterable<?>) origin) {
			targets.add(JsonSerializer.toSerializable(obj));
		}
		return targets;
	}

	@Override
	public final boolean supports(Class<?> type) {
		return Collection.class.isAssignableFrom(type);
	}

	@Override
	public final Object deserialize(Object origin, Type type) {
		if (!origin.getClass().equals(org.json.alipay.a.class))
			return null;

		Class<?> rawType = TypeUtil.getRawClass(type);
		org.json.alipay.a jsonArr = (org.json.alipay.a) origin;

		// The collection is built before the generic check, so a bare List with no type argument
		// is created and then rejected below.
		Collection<Object> newInstance = newCollection(rawType, type);

		Type childType = Object.class;
		if (type instanceof ParameterizedType) {
			// For example, List<Date> gives Date as the element type for every item.
			childType = ((ParameterizedType) type).getActualTypeArguments()[0];
		} else {
			throw new IllegalArgumentException("Does not support the implement for generics.");
		}

		for (int i = 0; i < jsonArr.a(); i++) {
			// Each item goes through the full deserializer chain, so nested generic lists recurse
			// back into this class.
			newInstance.add(JsonMapper.deserialize(jsonArr.a(i), childType));
		}

		return newInstance;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Collection<Object> newCollection(Class<?> type, Type childType) {
		Collection<Object> newInstance = null;
		// Check order decides the result. List matches only ArrayList and becomes one. Set and
		// even Collection are assignable from HashSet and become a HashSet. SortedSet becomes a
		// TreeSet.
		if (type == AbstractCollection.class)
			newInstance = new ArrayList<Object>();
		else if (type.isAssignableFrom(HashSet.class))
			newInstance = new HashSet<Object>();
		else if (type.isAssignableFrom(LinkedHashSet.class))
			newInstance = new LinkedHashSet<Object>();
		else if (type.isAssignableFrom(TreeSet.class))
			newInstance = new TreeSet<Object>();
		else if (type.isAssignableFrom(ArrayList.class))
			newInstance = new ArrayList<Object>();
		else if (type.isAssignableFrom(EnumSet.class)) {
			Type itemType = Object.class;
			if (childType instanceof ParameterizedType) {
				// childType here receives the full declared type, so EnumSet<Color> yields Color
				// for noneOf.
				itemType = ((ParameterizedType) childType).getActualTypeArguments()[0];
			}
			newInstance = (Collection<Object>) EnumSet.noneOf((Class) itemType);
		} else
			try {
				// Any other type, such as LinkedList, needs a public no-arg constructor; every
				// failure surfaces as IllegalArgumentException naming the class.
				newInstance = (Collection<Object>) type.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("create instane error, class " + type.getName());
			}

		return newInstance;
	}
}
