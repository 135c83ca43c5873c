/* Stand-in for xUtils 2 (not served by any registry): the members this app calls. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
