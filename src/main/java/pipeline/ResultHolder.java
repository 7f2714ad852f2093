/*
 * Declares an empty generic interface with a single type parameter and no methods.
 */
package pipeline;

public interface ResultHolder<T> {
}
