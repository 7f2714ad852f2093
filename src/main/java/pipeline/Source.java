/*
 * Declares an empty generic interface with one type parameter and no members.
 */
package pipeline;

public interface Source<T> {
}
