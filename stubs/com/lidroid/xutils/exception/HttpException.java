/* Stand-in for xUtils 2 (not served by any registry): the members this app calls. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException() {
	}

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
