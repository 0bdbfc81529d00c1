/*
 * Sends one picture as a multipart/form-data POST over HttpURLConnection and returns the reply
 * body as text. The method blocks until the reply is read or the 30 s connect or read timeout
 * fires. Any failure is reported as the empty string rather than as an exception.
 */
package com.briverix.reading.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Blocking multipart uploads for worker threads.
 */
public class UploadUtil {
	private static final int TIMEOUT = 30000;
	private static final String LINE_END = "\r\n";

	/**
	 * Posts one image as the multipart part "file" to actionUrl (which ends with "?"), with the
	 * news TID and ColumnID as query parameters. Returns the reply body (JSON {code, headname}),
	 * or "" when the upload failed.
	 */
	public static String uploadImgFile(File file, String actionUrl, String tid, String columnId) {
		// Returns before any connection is opened.
		if (file == null || !file.exists()) {
			return "";
		}
		HttpURLConnection conn = null;
		try {
			// Null ids are sent as empty values. For example, tid "7" and columnId "a b" append
			// "TID=7&ColumnID=a+b".
			String url = actionUrl + "TID=" + URLEncoder.encode(tid == null ? "" : tid, "UTF-8")
					+ "&ColumnID=" + URLEncoder.encode(columnId == null ? "" : columnId, "UTF-8");
			// A fresh random boundary per request makes it unlikely to occur inside the image
			// bytes.
			String boundary = UUID.randomUUID().toString();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + LINE_END);
			// Written as UTF-8 bytes, because writeBytes keeps only the low byte of each char and
			// would garble a non-ASCII file name.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\""
					+ LINE_END).getBytes("UTF-8"));
			out.writeBytes("Content-Type: image/jpeg" + LINE_END + LINE_END);
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The leading line end ends the file bytes; the trailing "--" closes the body.
			out.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();

			// On any status other than 200, the reply body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream replyIn = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((n = replyIn.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			replyIn.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
