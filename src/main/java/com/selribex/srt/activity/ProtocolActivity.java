/*
 * Shows the user protocol page in a WebView and records the user's agreement. The "myline_id" long
 * extra, 0 if absent, becomes a key. Agreeing stores "1" under that key's decimal string through
 * SharedData and closes the screen; declining only shows a message.
 */
package com.selribex.srt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.selribex.srt.R;
import com.selribex.srt.util.SharedData;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
	public static final String INTENT_MYLINEID = "myline_id";
	private WebView wv_userprotocol;
	private long key;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		// For example, an extra of 42 makes agreement be stored under the key "42".
		key = getIntent().getLongExtra(INTENT_MYLINEID, 0);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.protocol_img_close);
		img_back.setOnClickListener(this);
		wv_userprotocol = (WebView) findViewById(R.id.wv_userprotocol);
		Button btn_userprotocol_disagreee = (Button) findViewById(R.id.btn_userprotocol_disagreee);
		Button btn_userprotocol_agree = (Button) findViewById(R.id.btn_userprotocol_agree);
		btn_userprotocol_disagreee.setOnClickListener(this);
		btn_userprotocol_agree.setOnClickListener(this);
		wv_userprotocol.loadUrl("http://www.server.example/app/index.php/Home/Util/portocol2");
		// Loading the URL in the same view and returning true keeps followed links inside this
		// WebView instead of handing them to another app.
		wv_userprotocol.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protocol_img_close:
			finish();
			break;
		case R.id.btn_userprotocol_disagreee:
			MsgBox("请同意用户协议后开始游戏");
			break;
		case R.id.btn_userprotocol_agree:
			SharedData.setSharedData(ProtocolActivity.this, key+"", "1");
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only requests a collection; the runtime may ignore it.
		System.gc();
	}
}
