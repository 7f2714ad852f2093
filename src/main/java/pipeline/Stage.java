/*
 * Declares an empty generic interface, parameterised by one type, with no methods.
 */
package pipeline;

public interface Stage<T> {
}
