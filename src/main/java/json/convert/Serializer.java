package json.convert;

/**
 * Turns an object into lists, maps and simple values; null when it cannot.
 */
public interface Serializer {
    Object serialize(Object origin);

    boolean supports(Class<?> type);
}
