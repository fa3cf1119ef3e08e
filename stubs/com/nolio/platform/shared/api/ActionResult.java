/*
 * Stand-in for the automation platform's API, which supplies this type at run time.
 */
package com.nolio.platform.shared.api;

/**
 * What an Action's execute hands back to the platform: whether it succeeded, and a description.
 */
public class ActionResult {
	private final boolean succeeded;
	private final String description;

	public ActionResult(final boolean succeeded, final String description) {
		this.succeeded = succeeded;
		this.description = description;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public String getDescription() {
		return description;
	}
}
