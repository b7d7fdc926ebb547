/*
 * Runs the startup sequence as a chain of handler messages: version check, then a possible update
 * download, then area data, then an automatic login, and finally MainActivity. loadVersion either
 * sends HANDLER_STEP3 with a download URL or HANDLER_STEP1. STEP1 loads area data and always sends
 * STEP2. STEP2 tries the saved token and ends in toMain. Network or parse failures in the version
 * and area steps move on to the next step, so startup is not blocked. A downloaded APK is
 * installed only if its package name and signatures match the running app.
 */
package com.selribex.srt.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.selribex.srt.MainActivity;
import com.selribex.srt.R;
import com.selribex.srt.model.AreaLocList;
import com.selribex.srt.model.Customer;
import com.selribex.srt.service.DownManager;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.util.SharedData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends BaseActivity{

	/**
	 * Message codes that MyHandler turns into the next startup step; HANDLER_MSG shows msg.obj as
	 * a message box.
	 */
	public static final int HANDLER_MSG = 0;
	public static final int HANDLER_STEP1 = 1;
	public static final int HANDLER_STEP2 = 2;
	public static final int HANDLER_STEP3 = 3;
	private MyHandler handler;
	/**
	 * Stays 0 if the app's own package cannot be looked up, and any server version then counts as
	 * different.
	 */
	private int currentVersionCode;
	private DownManager downManager;
	/** 文件下载保存路径 */
	private String downPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		handler = new MyHandler(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs each time the activity comes back to the front, not only on creation, so
		// returning from the installer screen starts the version check again.
		if(isNetConnect()){
			loadVersion();
		}else{
			MsgBox("当前没有网络哦");
		}
	}
	
	/**
	 * 版本更新
	 */
	private void loadVersion(){
		PackageManager mPackageManager = getPackageManager();
		PackageInfo mPackageInfo;
		try {
			mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
			currentVersionCode = mPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		FormBody formBody = new FormBody.Builder()
		.add("imei", imei)
		.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.srt-service.example/api/index.php/Home/Mversion/getVersion",formBody, 
				new OkHttpClientManager.HttpInterface() {
					@Override
					public void success(String res) {
						try {
							JSONObject mJsonObject = new JSONObject(res);
							String mversion_url = mJsonObject.getString("mversion_url");
							int mversion_name = mJsonObject.getInt("mversion_name");
							int status = mJsonObject.getInt("status");
							// Any difference counts, not just a higher number. For example,
							// installed 5 and server 6 with status 1 starts a download; installed
							// 5 and server 5 goes on to area loading. A status other than 1 never
							// triggers an update.
							if(currentVersionCode != mversion_name && status == 1){
								Message msg =  handler.obtainMessage();
								msg.obj = mversion_url;
								msg.what = HANDLER_STEP3;
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(HANDLER_STEP1);
							}
						} catch (JSONException e) {
							// A malformed version reply is treated as "no update" and startup
							// continues.
							handler.sendEmptyMessage(HANDLER_STEP1);
							e.printStackTrace();
						}
					}
					
					@Override
					public void error(String error) {
						handler.sendEmptyMessage(HANDLER_STEP1);
					}
				});
	}
	
	/**
	 * 加载地区信息
	 */
	private void loadAreaData() {
		FormBody formBody = new FormBody.Builder()
		.add("imei", imei)
		.build();
		OkHttpClientManager.getInstance().postAsynCacheHttp(LoadActivity.this,"https://www.srt-service.example/api/index.php/Home/Area/getAreaLoc",formBody, 
				new OkHttpClientManager.HttpInterface() {
					@Override
					public void success(String res) {
						// Area data is handed to the AreaLocList singleton before the next step
						// starts.
						AreaLocList.getInstance().AreaLocUpdata(res);
						handler.sendEmptyMessage(HANDLER_STEP2);
					}
					
					@Override
					public void error(String error) {
						// A failed area request still moves on to the login step.
						handler.sendEmptyMessage(HANDLER_STEP2);
					}
				});
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadData() {
		String customer_token = SharedData.getSharedData(getApplicationContext(),"customer_token");
		// An empty saved token means no earlier login, so the app opens MainActivity straight away
		// without asking the server.
		if(customer_token.equals("")){
			toMain();
		}else{
			RequestBody mFormBody = new FormBody.Builder()
			.add("imei", imei)
			.add("customer_token",customer_token)
			.build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.srt-service.example/api/index.php/Home/Customer/authlogin",mFormBody, 
					new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String res) {
							try {
								JSONObject json = new JSONObject(res);
								int Code = json.getInt("Code");
								// Code 1 means the token was accepted. Msg holds the customer
								// data, which is loaded into the Customer singleton, and the
								// model's token is saved again. Any other code clears the stored
								// token, so the next launch skips this request.
								if(Code == 1){
									Customer model = Customer.getInstance();
									String msg = json.getString("Msg");
									model.LoadCustomer(msg);
									SharedData.setSharedData(getApplicationContext(),"customer_token",model.getCustomer_token());
								}else{
									SharedData.setSharedData(getApplicationContext(),"customer_token","");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// MainActivity opens after every reply, including ones that fail to
							// parse.
							toMain();
						}
						
						@Override
						public void error(String error) {
							toMain();
						}
					});
		}
	}

	/**
	 * 转到MainActivity
	 */
	private void toMain() {
		Intent intent = new Intent();
		intent.setClass(LoadActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 下载
	 */
	private void downfile(String downUrl){
		downManager = new DownManager(this);
		// The APK always goes to the same path in a QDX folder on external storage, so each
		// download replaces the last one.
		File rootFile =  new File(Environment.getExternalStorageDirectory(),"/QDX/");
		if(!rootFile.exists()){
			rootFile.mkdirs();
		}
		File downFile = new File(rootFile.getPath(),"qdx.apk");
		downPath = downFile.getPath();
		// The prompt text is passed to DownManager. A download error sends STEP1, so the app still
		// starts without the update.
		downManager.downSatrt(downUrl,downPath,"是否下载最新版本",new DownManager.OnFinishInterface() {
			
			@Override
			public void success() {
				update(downPath);
			}
			
			@Override
			public void error() {
				handler.sendEmptyMessage(HANDLER_STEP1);
			}
		});
	}
	
	/**
	 * 更新流程
	 */
	private void update(String path){
		// The installer is opened only for a file that exists and passes the signature check. A
		// mismatched file is deleted, so it is not offered again.
		File apkFile = new File(path);
		if (!apkFile.exists()) {
			MsgBox("安装包不存在");
			return;
		}
		if (!isSignedAsInstalled(path)) {
			apkFile.delete();
			MsgBox("安装包校验失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
			Uri apkUri = FileProvider.getUriForFile(this, "com.selribex.srt.fileprovider", new File(path));//在AndroidManifest中的android:authorities值
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
		}
		startActivity(intent);
	}
	
	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean isSignedAsInstalled(String path) {
		// The archive must parse, carry this app's package name and have at least one signature.
		// The two signature arrays are then compared as sets, which ignores order. For example,
		// installed {A} with archive {A} passes, while archive {A, B} fails.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<>(Arrays.asList(installed.signatures))
							.equals(new HashSet<>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	static class MyHandler extends Handler {

		private WeakReference<LoadActivity> mOuter;

		public MyHandler(LoadActivity activity) {
			mOuter = new WeakReference<LoadActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity is gone, the step is dropped and the chain stops.
			final LoadActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case HANDLER_MSG:
					outer.MsgBox(msg.obj.toString());
					break;
				case HANDLER_STEP1:
					outer.loadAreaData();
					break;
				case HANDLER_STEP2:
					outer.loadData();
					break;
				case HANDLER_STEP3:
					String url = msg.obj.toString();
					outer.downfile(url);
					break;
				}
			}
		}
	}

}
