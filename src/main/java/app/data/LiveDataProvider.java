/*
 * Supplies the value stream of type T that a caller reads from.
 */
package app.data;

import pipeline.ValueStream;

public interface LiveDataProvider<T> {
  ValueStream<T> getLiveData();
}
