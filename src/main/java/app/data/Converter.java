/*
 * Declares an empty generic interface with one type parameter and no methods.
 */
package app.data;

public interface Converter<T> {
}
