/*
 * Stand-in for the automation platform's API, which supplies this type at run time.
 */
package com.nolio.platform.shared.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an Action as an input (in = true), which the platform fills before execute,
 * or an output (out = true), which it reads afterwards, under the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParameterDescriptor {
	String name();
	String description();
	boolean in();
	boolean out();
	boolean nullable() default false;
	int order() default 0;
	String defaultValueAsString() default "";
}
