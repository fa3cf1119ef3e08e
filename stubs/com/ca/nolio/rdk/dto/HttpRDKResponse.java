/*
 * Stand-in for the platform's REST kit, which supplies this type at run time.
 */
package com.ca.nolio.rdk.dto;

import java.util.List;
import java.util.Map;

/**
 * An HTTP answer: its body, its headers and its status code.
 */
public class HttpRDKResponse {
	private final String content;
	private final Map<String, List<String>> headers;
	private final int statusCode;

	public HttpRDKResponse(final String content, final Map<String, List<String>> headers, final int statusCode) {
		this.content = content;
		this.headers = headers;
		this.statusCode = statusCode;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "status " + statusCode + ": " + content;
	}
}
