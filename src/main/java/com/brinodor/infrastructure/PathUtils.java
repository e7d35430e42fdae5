package com.brinodor.infrastructure;

import java.nio.file.Path;

public final class PathUtils {

	private PathUtils() {}

	/**
	 * @return the working directory of the program
	 */
	public static Path getCurrentPath() {
		return Path.of("").toAbsolutePath();
	}
}
