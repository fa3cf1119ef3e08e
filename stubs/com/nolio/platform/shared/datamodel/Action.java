/*
 * Stand-in for the automation platform's API, which supplies this type at run time.
 */
package com.nolio.platform.shared.datamodel;

import com.nolio.platform.shared.api.ActionResult;

import java.io.Serializable;

/**
 * The base of every action the platform loads: it fills the input fields, calls execute and
 * reads the output fields.
 */
public abstract class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract ActionResult execute();
}
