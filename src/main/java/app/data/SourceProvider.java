/*
 * Hands callers the pipeline Source that produces values of type T.
 */
package app.data;

import pipeline.Source;

public interface SourceProvider<T> {
  Source<T> getSource();
}
