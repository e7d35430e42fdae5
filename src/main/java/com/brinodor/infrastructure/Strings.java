/*
 * Null-tolerant string checks plus a helper that trims trailing characters.
 */
package com.brinodor.infrastructure;

public final class Strings {

	private Strings() {}

	/**
	 * @return the text without its last count characters
	 */
	public static String removeEnd(String text, int count) {
		// Math.max clamps the end at zero, so removeEnd("abc", 5) returns an empty string instead
		// of throwing.
		return text.substring(0, Math.max(0, text.length() - count));
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNullOrBlank(String text) {
		return text == null || text.isBlank();
	}
}
