/*
 * Stand-in for the platform's REST kit, which supplies this type at run time.
 */
package com.ca.nolio.rdk.dto;

public enum VarType {
	Password, String, Integer
}
