package com.dynatrace.adk;

/**
 * Stand-in for the monitoring agent's ADK factory, which comes with the agent and does not run here.
 */
public class DynaTraceADKFactory {

	private static volatile boolean initialized;

	public static void initialize() {
		initialized = true;
	}

	public static Tagging createTagging() {
		if(!initialized) {
			throw new IllegalStateException("ADK not initialized");
		}
		return new Tagging();
	}
}
