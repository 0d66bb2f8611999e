/*
 * Holds the Judge callback, which decides whether an element may be removed.
 */
package com.lb.library;

public class CollectionUtil {

	public interface Judge<T> {
		boolean canRemove(T element);
	}
}
