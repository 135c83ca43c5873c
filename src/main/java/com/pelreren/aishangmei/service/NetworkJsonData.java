/*
 * Sends the parameters form-encoded, either in the body of a POST or appended as a query string
 * for any other method, and returns the answer text from readBody.
 */
package com.pelreren.aishangmei.service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkJsonData extends AbsNetwork {
	private final String url;
	private final NetworkParameters params;
	private final String httpMethod;

	public NetworkJsonData(String url, NetworkParameters params, String httpMethod) {
		this.url = url;
		this.params = params;
		this.httpMethod = httpMethod;
	}

	@Override
	public String request() throws NetworkException {
		String query = encode(params);
		// Only an exact match with the POST constant posts. Null or any other value sends a GET:
		// for example, params id=3 give url?id=3, and empty params leave the url bare.
		boolean post = NetworkApi.HTTPMETHOD_POST.equals(httpMethod);
		try {
			String target = post || query.length() == 0 ? url : url + "?" + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			return readBody(conn);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
}
