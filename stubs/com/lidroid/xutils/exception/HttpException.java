// Stand-in for the outside xUtils HTTP library (com.lidroid.xutils), written from this SDK's callers.
package com.lidroid.xutils.exception;

/** A failed request: an I/O error, or a reply whose status is not 2xx. */
public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
