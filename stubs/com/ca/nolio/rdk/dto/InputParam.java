/*
 * Stand-in for the platform's REST kit, which supplies this type at run time.
 */
package com.ca.nolio.rdk.dto;

/**
 * An action input: a ${name} placeholder with this name becomes the prefix followed by the value.
 */
public class InputParam {
	private String name;
	private String variableName;
	private String prefix;
	private VarType type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setVariableName(final String variableName) {
		this.variableName = variableName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(final String prefix) {
		this.prefix = prefix;
	}

	public void setType(final VarType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
