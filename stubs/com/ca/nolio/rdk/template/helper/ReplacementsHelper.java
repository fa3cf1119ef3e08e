/*
 * Stand-in for the platform's REST kit, which supplies this type at run time.
 */
package com.ca.nolio.rdk.template.helper;

import com.ca.nolio.rdk.dto.InputParam;
import com.ca.nolio.rdk.dto.OutputParam;

import java.util.List;
import java.util.Objects;

/**
 * Fills the ${name} placeholders of a text, where name is a parameter's name as given to setName.
 */
public class ReplacementsHelper {

	/**
	 * Each ${name} of an input becomes its prefix followed by its value; null gives "".
	 */
	public static String replaceInputParameters(String text, final List<InputParam> inputs) {
		for (InputParam param : inputs) {
			text = text.replace("${" + param.getName() + "}",
					Objects.toString(param.getPrefix(), "") + Objects.toString(param.getValue(), ""));
		}
		return text;
	}

	/**
	 * Each ${name} of an output becomes its filter value; null gives "".
	 */
	public static String replaceOutputParameters(String text, final List<OutputParam> outputs) {
		for (OutputParam param : outputs) {
			text = text.replace("${" + param.getName() + "}", Objects.toString(param.getFilterValue(), ""));
		}
		return text;
	}
}
