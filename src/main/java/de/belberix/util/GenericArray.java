package de.belberix.util;

/**
 * An array of fixed size whose elements are of a generic type.
 * All slots are empty (null) until they are set.
 */
public class GenericArray<T> {

	/**
	 * Private and written only by set, which takes a T, so the cast in get holds.
	 */
	private final Object[] elements;

	public GenericArray(int size) {
		elements = new Object[size];
	}

	public void set(int index, T value) {
		elements[index] = value;
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) elements[index];
	}

	public int size() {
		return elements.length;
	}
}
