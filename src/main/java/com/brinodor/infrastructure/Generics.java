package com.brinodor.infrastructure;

import java.util.Arrays;
import java.util.Optional;

public final class Generics {

	private Generics() {}

	/**
	 * @return the object as the type, or empty when it is not one
	 */
	public static <T> Optional<T> ifTryCast(Object object, Class<T> type) {
		return type.isInstance(object) ? Optional.of(type.cast(object)) : Optional.empty();
	}

	@SafeVarargs
	public static <T> boolean isOneOf(T value, T... candidates) {
		return Arrays.asList(candidates).contains(value);
	}
}
