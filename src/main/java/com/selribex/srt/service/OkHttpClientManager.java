/*
 * Wraps one shared OkHttpClient for asynchronous POSTs. All results are posted to the main thread.
 * The plain POST path sits underneath the other two. The cached path saves each successful
 * response in SharedPreferences and replays it when a later call fails. The file upload wraps a
 * single file in a multipart form and reuses the plain POST.
 */
package com.selribex.srt.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：一个共用的OkHttpClient，回调都在主线程执行
 */
public class OkHttpClientManager {
	private static final String UPLOAD_URL = "http://www.app.example/qdx/index.php/Home/Util/upload";
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still end up with
	 * a single instance.
	 */
	private static OkHttpClientManager instance;
	/**
	 * One client is shared by all requests, so connections and threads are pooled across calls.
	 */
	private final OkHttpClient client = new OkHttpClient();

	public interface HttpInterface {
		void success(String res);

		void error(String error);
	}

	public static synchronized OkHttpClientManager getInstance() {
		if (instance == null) {
			instance = new OkHttpClientManager();
		}
		return instance;
	}

	/**
	 * 异步POST请求
	 */
	public void postAsynHttp(String url, RequestBody body, final HttpInterface httpInterface) {
		Request request = new Request.Builder().url(url).post(body).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				onMain(httpInterface, false, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// The body is read before the status is checked. For a non-2xx reply the body
					// is discarded and the error text becomes the code plus message, for example
					// "404 Not Found".
					String res = response.body().string();
					if (response.isSuccessful()) {
						onMain(httpInterface, true, res);
					} else {
						onMain(httpInterface, false, response.code() + " " + response.message());
					}
				} catch (IOException e) {
					onMain(httpInterface, false, e.toString());
				} finally {
					// Closing in finally releases the connection even when reading the body
					// throws.
					response.close();
				}
			}
		});
	}

	/**
	 * 异步POST请求，成功的结果存入"cache"，网络失败时从缓存返回
	 */
	public void postAsynCacheHttp(Context context, String url, RequestBody body, final HttpInterface httpInterface) {
		final SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// Keyed by URL and form fields, so the same request made again finds its earlier answer.
		final String key = cacheKey(url, body);
		postAsynHttp(url, body, new HttpInterface() {
			@Override
			public void success(String res) {
				// apply() saves in the background. The caller's success callback runs without
				// waiting for the write.
				sp.edit().putString(key, res).apply();
				httpInterface.success(res);
			}

			@Override
			public void error(String error) {
				// Any failure, whether a network error or an HTTP error, falls back to the cached
				// value. A cache hit is delivered as success, so the caller cannot tell it from a
				// fresh answer.
				String res = sp.getString(key, null);
				if (res != null) {
					httpInterface.success(res);
				} else {
					httpInterface.error(error);
				}
			}
		});
	}

	/**
	 * 上传文件，返回保存的路径
	 */
	public void postAsynFile(File file, HttpInterface httpInterface) {
		// A multipart form with a single part named "file", carrying the file's name and raw
		// bytes.
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		postAsynHttp(UPLOAD_URL, body, httpInterface);
	}

	/**
	 * Builds the cache key. For example, URL u with form fields a=1 and b=2 gives "u?a=1&b=2".
	 * Values are not URL-encoded. A body that is not a FormBody adds nothing, so all such bodies
	 * sent to one URL share the same key.
	 */
	private String cacheKey(String url, RequestBody body) {
		StringBuilder key = new StringBuilder(url);
		if (body instanceof FormBody) {
			FormBody form = (FormBody) body;
			for (int i = 0; i < form.size(); i++) {
				key.append(i == 0 ? "?" : "&").append(form.name(i)).append("=").append(form.value(i));
			}
		}
		return key.toString();
	}

	/**
	 * The Handler is built on the main looper, so callbacks always run on the UI thread, whichever
	 * thread finished the request.
	 */
	private void onMain(final HttpInterface callback, final boolean ok, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.success(text);
				} else {
					callback.error(text);
				}
			}
		});
	}
}
