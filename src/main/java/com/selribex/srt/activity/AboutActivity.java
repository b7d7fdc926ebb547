/*
 * Sets up the about screen with the app name and the installed version name, and closes it when
 * the close image is tapped.
 */
package com.selribex.srt.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selribex.srt.R;

/**
 * 关于我们：应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_img_close).setOnClickListener(this);
		TextView txt_name = (TextView) findViewById(R.id.about_txt_name);
		txt_name.setText(R.string.app_name);
		TextView txt_version = (TextView) findViewById(R.id.about_txt_version);
		try {
			// The version comes from this package's own PackageInfo. If the lookup throws, the
			// version line keeps whatever text the layout gave it.
			txt_version.setText("当前版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_img_close:
			finish();
			break;
		}
	}
}
