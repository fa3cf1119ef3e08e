/*
 * Stand-in for the platform's REST kit, which supplies this type at run time. It makes real HTTP
 * calls. The system property rdk.baseUrl (say http://127.0.0.1:8089), when set, takes the place
 * of the scheme, host and port of every URL, so that the calls reach a server on this machine.
 */
package com.ca.nolio.rdk.model;

import com.ca.nolio.rdk.dto.Authentication;
import com.ca.nolio.rdk.dto.HttpMethod;
import com.ca.nolio.rdk.dto.HttpRDKResponse;
import com.ca.nolio.rdk.dto.InputParam;
import com.ca.nolio.rdk.template.helper.ReplacementsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestClientManager {

	/**
	 * Sends the request, after the input placeholders of url and body are filled, and returns the
	 * answer, whatever its status. Throws when no answer comes. With Authentication.NONE, user and
	 * password add no credentials; requestParameters null means none.
	 */
	public HttpRDKResponse restCall(final HttpMethod method, final Authentication authType, final List<InputParam> inputs,
			final String url, final int timeoutSeconds, final String user, final String password, final String body,
			final HashMap requestParameters, final HashMap headers) throws IOException {
		URL target = new URL(ReplacementsHelper.replaceInputParameters(url, inputs));
		String baseUrl = System.getProperty("rdk.baseUrl");
		if (baseUrl != null && !baseUrl.isEmpty()) {
			target = new URL(baseUrl.replaceAll("/+$", "") + target.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		try {
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);
			if (headers != null) {
				for (Object entry : headers.entrySet()) {
					Map.Entry<?, ?> header = (Map.Entry<?, ?>) entry;
					connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
				}
			}
			String content = ReplacementsHelper.replaceInputParameters(body == null ? "" : body, inputs);
			if (!content.isEmpty()) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(content.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream stream = in) {
					byte[] buffer = new byte[8192];
					for (int n; (n = stream.read(buffer)) > 0;) {
						answer.write(buffer, 0, n);
					}
				}
			}
			return new HttpRDKResponse(new String(answer.toByteArray(), StandardCharsets.UTF_8),
					connection.getHeaderFields(), status);
		} finally {
			connection.disconnect();
		}
	}
}
