/*
 * Keeps only the "resultStatus" entry from a raw payment result map. It is null when that entry is
 * missing.
 */
package com.selribex.srt.zfbutil;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
