/*
 * Stand-in for xUtils 2's HttpUtils (xUtils is not served by any registry): the members this app
 * calls. The request runs off the main thread over HttpURLConnection and its answer comes back on
 * the main thread. As in xUtils, a GET's answer is kept for the current cache expiry (60 s unless
 * configCurrentHttpCacheExpiry sets another) and served again from memory while it is fresh.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
	public static final long DEFAULT_EXPIRY = 60 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/** Requests sent and not yet handed to the main thread, for the tests to wait on. */
	private static final AtomicInteger ON_THEIR_WAY = new AtomicInteger();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Unlike xUtils, whose HttpUtils share one static HttpCache, each instance here keeps its own
	 * map, and entries are never evicted by count; cacheSize only turns caching off at 0 or below.
	 */
	private final Map<String, Object[]> cache = new HashMap<String, Object[]>();
	private long currentExpiry = DEFAULT_EXPIRY;
	private int cacheSize = 100;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
		return this;
	}

	public HttpUtils configHttpCacheSize(int size) {
		cacheSize = size;
		synchronized (cache) {
			cache.clear();
		}
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		String query = params == null ? "" : params.getQueryString();
		final String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		final String body = params == null ? "" : params.getBody();
		final long expiry = currentExpiry;
		if (method == HttpMethod.GET) {
			synchronized (cache) {
				Object[] hit = cache.get(fullUrl);
				if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
					deliver(callBack, (String) hit[0], null);
					return;
				}
			}
		}
		ON_THEIR_WAY.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = request(method, fullUrl, body);
					if (method == HttpMethod.GET && cacheSize > 0) {
						synchronized (cache) {
							cache.put(fullUrl, new Object[] { result, System.currentTimeMillis() + expiry });
						}
					}
					deliver(callBack, result, null);
				} catch (HttpException e) {
					deliver(callBack, null, e);
				}
				ON_THEIR_WAY.decrementAndGet();
			}
		});
	}

	private void deliver(final RequestCallBack<String> callBack, final String result, final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					// Only onSuccess and onFailure are called here; xUtils also calls the
					// callback's onStart before sending and onLoading during the transfer.
					callBack.onSuccess(new ResponseInfo<String>(result));
				} else {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}

	private static String request(HttpMethod method, String url, String body) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Percent-encodes what a URL may not carry as it is (spaces, non-ASCII text). */
	static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>') {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
