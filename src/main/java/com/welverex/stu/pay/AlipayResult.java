/*
 * Pulls only resultStatus from a raw result by plain text search, taking the text between
 * "resultStatus={" and the next "}", e.g. "resultStatus={42};memo={}" gives "42". A null input or
 * a missing marker leaves it null.
 */
package com.welverex.stu.pay;

// 解析支付宝返回的 resultStatus={..};memo={..};result={..}
public class AlipayResult {
	private String resultStatus;

	public AlipayResult(String raw) {
		if (raw == null) {
			return;
		}
		String key = "resultStatus={";
		int start = raw.indexOf(key);
		if (start >= 0) {
			start += key.length();
			int end = raw.indexOf("}", start);
			if (end >= 0) {
				resultStatus = raw.substring(start, end);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
