/*
 * A pipeline stage that keeps or rejects each value through test.
 */
package app.data;

import pipeline.Stage;

public interface Filter<T> extends Stage<T> {
  boolean test(T v);
}
