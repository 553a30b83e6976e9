/*
 * Blocking HTTP helpers over HttpURLConnection with a 5-second connect and read timeout, so they
 * must run off Android's main thread. httpGet returns the body or throws; httpPost sends a
 * form-encoded body and returns the status code and body as strings. Both read bodies as UTF-8
 * through readAll and disconnect in finally, even when an exception escapes.
 */
package com.aldatia.niceplaygb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NPConnectJavaHttpV3 {

	private static final int TIMEOUT = 5000;

	/** GET; answers the response body, throws on any failure. */
	public static String httpGet(String url) throws Exception {
		NPGBLog.d("httpGet " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Form-encoded POST; answers {status code, body}. */
	public static String[] httpPost(String url, Map<String, String> map)
			throws Exception {
		NPGBLog.d("httpPost " + url);
		StringBuilder sb = new StringBuilder();
		for (String key : map.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Only values are URL-encoded: {name: "a b&c"} becomes name=a+b%26c, and a null value
			// makes encode throw.
			sb.append(key + "=" + URLEncoder.encode(map.get(key), "UTF-8"));
		}
		byte[] postData = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "utf-8");
		conn.setRequestProperty("Content-Length",
				Integer.toString(postData.length));
		try {
			OutputStream out = conn.getOutputStream();
			out.write(postData);
			out.close();

			int status = conn.getResponseCode();
			// Status 400 and above is read from the error stream, which may be null, so httpPost
			// returns such responses instead of throwing.
			InputStream in = status < 400 ? conn.getInputStream() : conn
					.getErrorStream();
			String body = in == null ? "" : readAll(in);
			return new String[] { String.valueOf(status), body };
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				bos.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toString("UTF-8");
	}
}
