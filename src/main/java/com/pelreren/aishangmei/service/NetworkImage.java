/*
 * Uploads one file plus form fields as a single multipart/form-data POST and returns the server's
 * text answer through readBody. The body goes straight onto the connection in order: one part per
 * parameter, then the file part, then the closing boundary.
 */
package com.pelreren.aishangmei.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** A multipart POST of the parameters and one image file, sent under the part name "Filedata". */
public class NetworkImage extends AbsNetwork {
	private static final String BOUNDARY = "----NetworkImageBoundary";
	private final String url;
	private final NetworkParameters params;
	private final String imgFilePath;

	public NetworkImage(String url, NetworkParameters params, String imgFilePath) {
		this.url = url;
		this.params = params;
		this.imgFilePath = imgFilePath;
	}

	@Override
	public String request() throws NetworkException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each field becomes a part: the boundary line, a Content-Disposition naming the
				// key, a blank line, the value (empty for null) and a CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(imgFilePath);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The closing delimiter puts "--" after the boundary, and the leading CRLF ends the
			// file bytes. The stream is closed before readBody asks for the response.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
}
