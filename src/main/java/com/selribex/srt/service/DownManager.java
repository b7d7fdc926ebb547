/*
 * Downloads a URL to a file path, but only after the user confirms in a dialog. The dialog leads
 * either into the OkHttp download or directly to the error callback. The download result is then
 * posted back to the main thread. Each call to downSatrt produces exactly one success or error
 * callback: either from Cancel, or from the download finishing one way or the other.
 */
package com.selribex.srt.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 文件下载：先询问用户，同意后下载到指定路径，结果在主线程回调
 */
public class DownManager {
	private Context mContext;
	private OkHttpClient client = new OkHttpClient();

	public interface OnFinishInterface {
		void success();

		void error();
	}

	public DownManager(Context context) {
		mContext = context;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch. This forces a choice, so the
	 * caller always receives a callback.
	 */
	public void downSatrt(final String url, final String path, String message, final OnFinishInterface onFinish) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						down(url, path, onFinish);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining is reported through the same error callback as a failed
						// download.
						onFinish.error();
					}
				}).show();
	}

	private void down(String url, final String path, final OnFinishInterface onFinish) {
		// The request runs on OkHttp's own thread. Nothing in this method blocks the caller.
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				finish(onFinish, false);
			}

			@Override
			public void onResponse(Call call, Response response) {
				boolean ok = false;
				// Try-with-resources closes the response on every path, including when writing the
				// file throws.
				try (Response res = response) {
					if (res.isSuccessful()) {
						// The body is written to path, replacing any existing file. A missing
						// parent folder causes an IOException, which is reported as an error.
						try (BufferedSink sink = Okio.buffer(Okio.sink(new File(path)))) {
							sink.writeAll(res.body().source());
						}
						// ok is set only after the sink has been closed successfully. An HTTP
						// status outside 2xx leaves ok false.
						ok = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish(onFinish, ok);
			}
		});
	}

	private void finish(final OnFinishInterface onFinish, final boolean ok) {
		// The callback is posted to the main looper, so onFinish may touch views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					onFinish.success();
				} else {
					onFinish.error();
				}
			}
		});
	}
}
