package com.dallevan.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server that describes trouble codes: GET /dtc?code=P0133 on a free localhost
 * port answers the description from stubs/dtc_es.tsv, or 404 for a code it doesn't hold.
 * start() points Server's setting (the system property dallevan.server) at it.
 */
public class DescriptionServer {
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			Map<String, String> descriptions = new HashMap<String, String>();
			for (String line : Files.readAllLines(Paths.get("stubs", "dtc_es.tsv"), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t");
				if (fields.length == 2) {
					descriptions.put(fields[0], fields[1]);
				}
			}
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/dtc", exchange -> {
				String query = exchange.getRequestURI().getRawQuery();
				String code = query != null && query.startsWith("code=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
				String description = descriptions.get(code);
				byte[] body = description == null ? new byte[0] : description.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(description == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		}
		System.setProperty("dallevan.server", "http://localhost:" + server.getAddress().getPort());
	}
}
