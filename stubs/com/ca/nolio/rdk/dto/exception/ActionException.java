/*
 * Stand-in for the platform's REST kit, which supplies this type at run time.
 */
package com.ca.nolio.rdk.dto.exception;

public class ActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ActionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
