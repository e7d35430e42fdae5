package com.brinodor.infrastructure;

import java.util.Arrays;
import java.util.List;

/**
 * Command line arguments of the program, read as "--flag value" pairs.
 */
public final class ArgumentManager {

	private static List<String> m_args = List.of();

	private ArgumentManager() {}

	public static void init(String[] args) {
		m_args = Arrays.asList(args);
	}

	/**
	 * @return the value that follows the flag, or an empty string when the flag is absent
	 */
	public static String getArgument(String flag) {
		int index = m_args.indexOf(flag);
		return index >= 0 && index + 1 < m_args.size() ? m_args.get(index + 1) : "";
	}
}
