/*
 * Makes one blocking GET per call, with 15-second connect and read timeouts, and reads the whole
 * body using the charset named in the Content-Type header, or UTF-8 when none is named. The
 * connection is disconnected in finally on every path. Callers tell the outcome apart by the
 * "status" entry.
 */
package com.briverix.reading.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP requests for worker threads. httpGetConn answers with a map: "status" is "1"
 * when the server replied 200 (then "result" holds the body), "0" otherwise (then "result" holds
 * the reason).
 */
public class HttpConnManager {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public Map<String, String> httpGetConn(String url) {
		Map<String, String> resultMap = new HashMap<String, String>();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				resultMap.put("status", "1");
				resultMap.put("result", read(conn.getInputStream(), charsetOf(conn.getContentType())));
			} else {
				resultMap.put("status", "0");
				resultMap.put("result", "HTTP " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("status", "0");
			// String.valueOf turns a null exception message into "null", so "result" is never
			// null.
			resultMap.put("result", String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultMap;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				// The parameter name matches in any case, and quotes are removed: text/html;
				// charset="GBK" gives GBK.
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies 4096-byte chunks until read returns -1.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		} finally {
			// Closes the stream even when reading or decoding throws.
			in.close();
		}
	}
}
