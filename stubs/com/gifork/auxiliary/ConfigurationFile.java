// Stand-in for the host's settings (com.gifork auxiliary), which are not available here:
// an integer setting is the Java system property of that name (-DNAME=value), else the default.
package com.gifork.auxiliary;

public final class ConfigurationFile {

	private ConfigurationFile() {}

	public static int getIntegerProperties(String key, int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}
}
