// Stand-in for the outside iapppay billing SDK (com.iapppay), written from this SDK's callers.
package com.iapppay.pay.channel.alipay;

/** Reads a pay result string of the form resultStatus={...};memo={...};result={...}. */
public class Result {
	private final String resultStatus;

	public Result(String raw) {
		resultStatus = field(raw, "resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	private static String field(String raw, String key) {
		if (raw == null) {
			return null;
		}
		String open = key + "={";
		int start = raw.indexOf(open);
		if (start < 0) {
			return null;
		}
		start += open.length();
		int end = raw.indexOf('}', start);
		return end < 0 ? null : raw.substring(start, end);
	}
}
