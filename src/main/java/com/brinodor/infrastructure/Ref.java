package com.brinodor.infrastructure;

/**
 * A value that a lambda can change.
 */
public class Ref<T> {
	public T value;
}
