// Stand-in for the Alipay client's PayTask: a plain replacement so the app's code runs under Robolectric.
// No Alipay is here to pay with, so every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "本设备未安装支付宝");
		return result;
	}
}
