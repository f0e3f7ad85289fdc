package com.dynatrace.adk;

/**
 * Stand-in for the monitoring agent's ADK tagging, which comes with the agent and does not run here.
 */
public class Tagging {

	/**
	 * Tag of the server PurePath open on the current thread, or null.
	 */
	public static final ThreadLocal<String> SERVER_PURE_PATH = new ThreadLocal<String>();

	private String tag;

	public void setTagFromString(String tag) {
		this.tag = tag;
	}

	public void startServerPurePath() {
		SERVER_PURE_PATH.set(tag);
	}

	public void endServerPurePath() {
		SERVER_PURE_PATH.remove();
	}
}
