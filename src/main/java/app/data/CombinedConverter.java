/*
 * Joins the size-converting contract and the Marker type into one interface.
 */
package app.data;

import markers.Marker;

public interface CombinedConverter<T> extends SizeConverter<T>, Marker {
}
