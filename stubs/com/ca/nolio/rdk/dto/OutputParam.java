/*
 * Stand-in for the platform's REST kit, which supplies this type at run time.
 */
package com.ca.nolio.rdk.dto;

/**
 * An action output: a ${name} placeholder with this name becomes the filter value.
 */
public class OutputParam {
	private String name;
	private String variableName;
	private VarType type;
	private FilterType filterType;
	private String filterValue;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setVariableName(final String variableName) {
		this.variableName = variableName;
	}

	public void setType(final VarType type) {
		this.type = type;
	}

	public void setFilterType(final FilterType filterType) {
		this.filterType = filterType;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(final String filterValue) {
		this.filterValue = filterValue;
	}
}
