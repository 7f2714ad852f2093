/*
 * Adds to Converter a mapping from one int size to another.
 */
package app.data;

public interface SizeConverter<T> extends Converter<T> {
  int convertSize(int size);
}
