/*
 * Base for the blocking HTTP requests. Each subclass builds and sends its own request in
 * request(), then passes the connection to readBody, which checks the status, reads the whole
 * answer as UTF-8 text and disconnects. encode turns parameters into the form-encoded text those
 * requests send as a query or as a body.
 */
package com.pelreren.aishangmei.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

public abstract class AbsNetwork {

	public abstract String request() throws NetworkException;

	/**
	 * Joins the entries as key=value with '&' and form-encodes both sides; a null value leaves
	 * just "key=". For example, q="a b" and n=null give "q=a+b&n=".
	 */
	protected static String encode(NetworkParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Reads the answer of a connection whose request has been sent; a status other than 2xx throws. */
	protected static String readBody(HttpURLConnection conn) throws NetworkException {
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new NetworkException("http status " + code, code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			// Runs whether the status check throws, reading fails or the body is returned, so the
			// connection is released on every path.
			conn.disconnect();
		}
	}
}
