package com.parse;

/** Lets the next test's Application initialise Parse again in the same JVM. */
public class ParseReset {
	/**
	 * In package com.parse, beside the plugins it resets.
	 */
	public static void reset() {
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
