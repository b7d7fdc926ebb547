/*
 * Shows the text passed in the launching Intent's "INFO" extra, and closes when the close image is
 * tapped.
 */
package com.selribex.srt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selribex.srt.R;

/**
 * 提示信息界面，显示传入的INFO
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		findViewById(R.id.info_img_close).setOnClickListener(this);
		TextView txt_info = (TextView) findViewById(R.id.info_txt_info);
		// The text is read fresh from the launching Intent each time onCreate runs.
		txt_info.setText(getIntent().getStringExtra("INFO"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_img_close:
			finish();
			break;
		}
	}
}
