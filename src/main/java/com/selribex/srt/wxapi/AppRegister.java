/*
 * Registers the app with the WeChat SDK under a fixed app ID whenever any broadcast reaches this
 * receiver.
 */
package com.selribex.srt.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The API is created with a null ID because registerApp supplies it.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}
}
