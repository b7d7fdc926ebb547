/*
 * Shares a web page either to WeChat, through its open SDK, or to QQ or QQ Zone, through a
 * plain-text send Intent aimed at that app's package. A missing QQ app is reported with a toast.
 */
package com.selribex.srt.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信、QQ
 */
public class ShareFunction {
	private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER"; // 与wxapi.AppRegister注册的一致

	/**
	 * 微信分享网页，flag 0：好友 1：朋友圈
	 */
	public static void WeiXinShare(Activity activity, String title, String description, String url, int flag) {
		// A new API object is created and registered on every share. Nothing is cached between
		// calls.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" plus the current milliseconds, so shares made in
		// different milliseconds get different ids.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any flag other than 0 picks the timeline scene.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * QQ分享（系统分享给QQ），qzone为true时分享到QQ空间
	 */
	public static void QQShare(Activity activity, String title, String description, String url, boolean qzone) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		// Setting the package sends the Intent only to that app. If it is not installed,
		// startActivity throws ActivityNotFoundException.
		intent.setPackage(qzone ? "com.qzone" : "com.tencent.mobileqq");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, qzone ? "您还没有安装QQ空间哦" : "您还没有安装QQ哦", Toast.LENGTH_SHORT).show();
		}
	}
}
