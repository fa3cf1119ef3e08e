/*
 * Stand-in for the BlazeMeter API v4 server: the three endpoints the actions call, answered from
 * harbors held in memory for the life of the process, loaded from a JSON file at the start.
 * Start: blazemeter.BlazeMeterServer <port> <api-key> <harbors-file>
 */
package blazemeter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlazeMeterServer {
	private static final Pattern SHIPS = Pattern.compile("/api/v4/harbors/([^/]+)/ships");
	private final String apiKey;
	private final JSONArray harbors;

	private BlazeMeterServer(final String apiKey, final JSONArray harbors) {
		this.apiKey = apiKey;
		this.harbors = harbors;
	}

	/**
	 * Starts the server on 127.0.0.1 at the given port (0 takes a free one); stop it with stop(0).
	 */
	public static HttpServer start(final int port, final String apiKey, final String harborsFile) throws IOException {
		JSONArray harbors;
		try (Reader reader = Files.newBufferedReader(Paths.get(harborsFile), StandardCharsets.UTF_8)) {
			harbors = (JSONArray) JSONValue.parse(reader);
		}
		BlazeMeterServer api = new BlazeMeterServer(apiKey, harbors);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", api::handle);
		server.start();
		return server;
	}

	public static void main(final String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("BlazeMeter API stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private void handle(final HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Matcher shipsPath = SHIPS.matcher(path);
		int status = 200;
		Object result = null;
		String error = null;
		try {
			if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
				status = 401;
				error = "Unauthorized: missing or wrong x-api-key";
			} else if ("/api/v4/harbors".equals(path) && "GET".equals(method)) {
				result = listHarbors(query(exchange.getRequestURI().getRawQuery()));
			} else if (shipsPath.matches() && ("GET".equals(method) || "POST".equals(method))) {
				JSONObject harbor = findHarbor(shipsPath.group(1));
				if (harbor == null) {
					status = 404;
					error = "Harbor not found: " + shipsPath.group(1);
				} else if ("GET".equals(method)) {
					result = harbor.get("ships");
				} else {
					Object body = JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
					String name = body instanceof JSONObject ? ((JSONObject) body).getAsString("name") : null;
					if (name == null || name.trim().isEmpty()) {
						status = 400;
						error = "A ship needs a name";
					} else {
						JSONObject ship = new JSONObject();
						ship.put("id", UUID.randomUUID().toString());
						ship.put("name", name);
						ship.put("address", null);
						ship.put("state", "inactive");
						((JSONArray) harbor.get("ships")).add(ship);
						result = ship;
					}
				}
			} else {
				status = 404;
				error = "Not found: " + method + " " + path;
			}
		} catch (RuntimeException e) {
			status = 400;
			error = "Bad request: " + e.getMessage();
		}
		JSONObject answer = new JSONObject();
		answer.put("api_version", 4);
		if (error != null) {
			JSONObject detail = new JSONObject();
			detail.put("code", status);
			detail.put("message", error);
			answer.put("error", detail);
		} else {
			answer.put("error", null);
		}
		answer.put("result", result);
		byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The harbors of accountId whose workspacesId holds workspaceId, at most limit of them.
	 */
	private JSONArray listHarbors(final Map<String, String> query) {
		String limit = query.get("limit");
		int max = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
		JSONArray found = new JSONArray();
		for (Object item : harbors) {
			JSONObject harbor = (JSONObject) item;
			boolean inWorkspace = false;
			for (Object workspace : (JSONArray) harbor.get("workspacesId")) {
				inWorkspace |= String.valueOf(workspace).equals(query.get("workspaceId"));
			}
			if (inWorkspace && String.valueOf(harbor.get("accountId")).equals(query.get("accountId")) && found.size() < max) {
				found.add(harbor);
			}
		}
		return found;
	}

	private JSONObject findHarbor(final String id) {
		for (Object item : harbors) {
			if (id.equals(String.valueOf(((JSONObject) item).get("id")))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	private static Map<String, String> query(final String rawQuery) throws IOException {
		Map<String, String> values = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}
}
