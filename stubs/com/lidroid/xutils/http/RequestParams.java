/* Stand-in for xUtils 2 (not served by any registry): the members this app calls. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String getQueryString() {
		return encode(queryParams);
	}

	public String getBody() {
		return encode(bodyParams);
	}

	private static String encode(List<String[]> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] pair : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
				if (pair[1] != null) {
					sb.append(URLEncoder.encode(pair[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
