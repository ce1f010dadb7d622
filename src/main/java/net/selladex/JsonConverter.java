package net.selladex;

/**
 * Turns a parsed response into the value a request hands to its callback.
 */
public interface JsonConverter<T> {
    T convert(T value);
}
