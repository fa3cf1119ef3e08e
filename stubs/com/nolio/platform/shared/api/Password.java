/*
 * Stand-in for the automation platform's API, which supplies this type at run time.
 */
package com.nolio.platform.shared.api;

import java.io.Serializable;

/**
 * A secret input value; toString gives its text back.
 */
public class Password implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String text;

	public Password(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
