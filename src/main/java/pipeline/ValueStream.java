/*
 * Declares an empty generic interface with one type parameter and nothing else.
 */
package pipeline;

public interface ValueStream<T> {
}
