// Stand-in of the servermods web API: serves the projects and files of servermods.json over HTTP on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ServermodsStandIn {

	/** The path and query of every request, for the tests. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final JSONArray projects;
	private final String apiKey;
	private final HttpServer server;

	/**
	 * Port 0 takes a free port. Given an apiKey, projects and files answer 403 unless X-API-Key holds it.
	 */
	public ServermodsStandIn(final int port, final String apiKey) throws IOException {
		projects = (JSONArray)JSONValue.parse(new InputStreamReader(getClass().getResourceAsStream("/servermods.json"), StandardCharsets.UTF_8));
		this.apiKey = apiKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/servermods/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@SuppressWarnings("unchecked")
	private void handle(final HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestURI().toString());
		System.out.println("servermods: " + exchange.getRequestURI());
		int status = 200;
		String body = null;
		final JSONArray answer = new JSONArray();
		if (path.startsWith("/servermods/download/")) {
			// download/<project id>/<file index>.<extension>
			final String[] parts = path.substring(21).split("[/.]");
			final JSONArray files = files(parts[0]);
			final int index = Integer.parseInt(parts[1]);
			body = index < files.size() ? (String)((JSONObject)files.get(index)).get("content") : null;
		}
		else if (apiKey != null && !apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
			status = 403;
		}
		else if (path.equals("/servermods/projects")) {
			final String search = parameter(query, "search").toLowerCase();
			for (final Object object : projects) {
				final JSONObject entry = new JSONObject((JSONObject)object);
				if ((entry.get("name") + " " + entry.get("slug")).toLowerCase().contains(search)) {
					entry.remove("files");
					answer.add(entry);
				}
			}
			body = answer.toJSONString();
		}
		else if (path.equals("/servermods/files")) {
			// The public API takes a comma-separated list of project ids here; this stub looks up
			// the whole value as one id, so a list such as "1,2" answers an empty array.
			final String id = parameter(query, "projectIds");
			final JSONArray files = files(id);
			for (int i = 0; i < files.size(); i++) {
				final JSONObject entry = new JSONObject((JSONObject)files.get(i));
				final String fileName = (String)entry.get("fileName");
				entry.remove("content");
				entry.put("downloadUrl", "http://127.0.0.1:" + getPort() + "/servermods/download/" + id + "/" + i + fileName.substring(fileName.lastIndexOf('.')));
				answer.add(entry);
			}
			body = answer.toJSONString();
		}
		if (body == null && status == 200) {
			status = 404;
		}
		final byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}

	private JSONArray files(final String id) {
		for (final Object project : projects) {
			if (String.valueOf(((JSONObject)project).get("id")).equals(id)) {
				return (JSONArray)((JSONObject)project).getOrDefault("files", new JSONArray());
			}
		}
		return new JSONArray();
	}

	private static String parameter(final String query, final String name) {
		for (final String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	public static void main(final String[] args) throws IOException {
		final ServermodsStandIn api = new ServermodsStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("servermods stand-in on http://127.0.0.1:" + api.getPort() + "/servermods/");
	}

}
