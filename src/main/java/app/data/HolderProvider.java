/*
 * Hands callers the result holder that collects values of type T.
 */
package app.data;

import pipeline.ResultHolder;

public interface HolderProvider<T> {
  ResultHolder<T> getResultHolder();
}
