package com.dallevan.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the description server for the meaning of a trouble code. The server's address is the
 * system property dallevan.server (http://localhost:8080 when unset).
 */
public class Server {
	public static final String NO_DESCRIPTION = "Descripci\u00f3n no disponible.";

	/**
	 * @param code - DTC, e.g. P0133
	 * @return the server's description, or NO_DESCRIPTION when it has none or can't be reached
	 */
	public static String getErrorCodeDescription(String code) {
		try {
			URL url = new URL(System.getProperty("dallevan.server", "http://localhost:8080")
					+ "/dtc?code=" + URLEncoder.encode(code, "UTF-8"));
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(5000);
			http.setReadTimeout(5000);
			try {
				if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return NO_DESCRIPTION;
				}
				InputStream in = http.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				String description = body.toString("UTF-8").trim();
				return description.equals("") ? NO_DESCRIPTION : description;
			} finally {
				http.disconnect();
			}
		} catch (Exception e) {
			return NO_DESCRIPTION;
		}
	}
}
