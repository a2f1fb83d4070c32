// Stand-in for the outside xUtils HTTP library (com.lidroid.xutils), written from this SDK's callers.
package com.lidroid.xutils.http;

/** A successful reply; {@code result} is its body. */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
