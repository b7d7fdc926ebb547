/*
 * Shows the signed-in customer's profile, lets the user rename it and replace the head image, and
 * opens a password screen. Renaming shows the save button only while the name is non-empty and
 * differs from the stored one; saving posts the name to the modify endpoint. A new head image
 * moves through a chain of activity results: gallery or camera, then the system crop, then a file
 * upload. A successful upload sends message 1 to MyHandler, which calls upHead to post the new
 * path to the same modify endpoint. Each successful modify reloads the Customer singleton from the
 * reply and stores its token in SharedData.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.util.SharedData;
import com.selribex.srt.util.SysFunction;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明:个人信息界面
 */
@SuppressLint("InflateParams") public class UserEditActivity extends BaseActivity {
	private ImageView btn_colse, btn_head;
	private EditText edt_name;
	private TextView txt_pwd_v,txt_address, txt_time, txt_save;
	private final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private final static int PHOTO_REQUEST_CUT = 3;// 结果
	private final static String PHOTO_FILE_NAME = "userhead_photo.jpg";// 临时文件
	private PopupWindow mPopWindow;
	private MyHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredit);
		// The handler is bound to the main thread, so the upload callback can reach upHead through
		// it.
		handler = new MyHandler(this);
		binView();
	}
	/**
	 * 绑定竖件
	 */
	private void binView() {
		btn_colse = (ImageView) findViewById(R.id.useredit_img_close);
		btn_colse.setOnClickListener(onClickListener);
		
		btn_head = (ImageView) findViewById(R.id.useredit_img_head);
		btn_head.setOnClickListener(onClickListener);
		// The stored head path is relative and is appended to the site prefix; it is loaded only
		// when it is non-empty.
		String url = "http://www.app.example/qdx/" + customer.getCustomer_headurl();
		if (customer.getCustomer_headurl() != null && !customer.getCustomer_headurl().equals(""))
			Picasso.with(this).load(url).into(btn_head);

		edt_name = (EditText) findViewById(R.id.useredit_edt_name);
		edt_name.setText(customer.getCustomer_cn());
		// The cursor stays hidden until the field is touched and is hidden again by any click that
		// reaches onClickListener.
		edt_name.setCursorVisible(false);
		edt_name.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					edt_name.setCursorVisible(true);// 再次点击显示光标
				}
				// Returning false lets the EditText go on handling the touch as usual, so focus
				// and typing still work.
				return false;
			}
		});
		edt_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String cn = edt_name.getText().toString();
				// Examples: typing the current name back in, or clearing the field, hides the save
				// button; any other non-empty text shows it.
				if (cn.length() > 0 && !cn.equals(customer.getCustomer_cn())) {

					txt_save.setVisibility(View.VISIBLE);
				} else {
					txt_save.setVisibility(View.GONE);
				}
			}
		});
		txt_pwd_v=(TextView)findViewById(R.id.useredit_txt_pwd_v);
		txt_pwd_v.setOnClickListener(onClickListener);
		
		txt_address=(TextView)findViewById(R.id.useredit_txt_address_v);
		txt_address.setText(customer.getCustomer_address());
		txt_time = (TextView) findViewById(R.id.useredit_txt_time_v);
		txt_time.setText(customer.getCustomer_ldate());

		txt_save = (TextView) findViewById(R.id.useredit_txt_save);
		txt_save.setOnClickListener(onClickListener);

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any click handled here first hides the name cursor, whichever button was pressed.
			edt_name.setCursorVisible(false);
			switch (v.getId()) {
			case R.id.useredit_img_close:
				finish();
				break;
			case R.id.useredit_txt_save:
				toSave();
				break;
			case R.id.useredit_img_head:
				setHead();
				break;
			case R.id.useredit_txt_pwd_v:
				toModify();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置头像
	 */
	private void setHead() {
		// Rebuilds the photo source chooser each time, after closing any one still showing.
		if (mPopWindow != null && mPopWindow.isShowing())
			mPopWindow.dismiss();
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirmphoto, null);
		Rect rectangle = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int window_top = rectangle.top;
		// The height is the window height minus the top of the visible frame, so the popup stays
		// below the status bar. It is focusable, so it takes input while shown.
		mPopWindow = new PopupWindow(contentView, window_width, (window_height - window_top), true);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirmphoto_btn_cancel);
		Button btn_camera = (Button) contentView.findViewById(R.id.popconfirmphoto_btn_camera);
		Button btn_photo = (Button) contentView.findViewById(R.id.popconfirmphoto_btn_photo);
		btn_cancel.setOnClickListener(mOnClickListener);
		btn_camera.setOnClickListener(mOnClickListener);
		btn_photo.setOnClickListener(mOnClickListener);

		mPopWindow.showAtLocation((View) findViewById(R.id.useredit_root), Gravity.BOTTOM, 0, 0);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popconfirmphoto_btn_photo:
				// Gallery pick; its result returns under PHOTO_REQUEST_GALLERY.
				Intent myIntent = new Intent(Intent.ACTION_PICK);
				myIntent.setType("image/*");// 打开手机中的相册
				startActivityForResult(myIntent, PHOTO_REQUEST_GALLERY);
				mPopWindow.dismiss();
				break;

			case R.id.popconfirmphoto_btn_camera:
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With storage present, the camera writes to PHOTO_FILE_NAME in external storage,
				// the same file that onActivityResult reads back. Without it, no output location
				// is set.
				if (SysFunction.hasSdcard()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				mPopWindow.dismiss();
				break;
			case R.id.popconfirmphoto_btn_cancel:
				mPopWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch starts the next step of the head image chain: gallery or camera lead to
		// crop, and crop leads to upload. The gallery branch checks only for non-null data, not
		// the result code.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据（取消拍照时不裁剪）
			if (SysFunction.hasSdcard()) {
				// Reads the photo that the camera intent was told to write to this path.
				File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				MsgBox("未找到存储卡，无法存储照片！");
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// Any exception in this branch is only logged. That includes a crop result with no
			// data, which throws on the read below; no progress indicator is shown in that case.
			try {
				// 从剪切图片返回的数据
				Bitmap bitmap = data.getParcelableExtra("data");
				// The cropped bitmap is written to a fixed file in external storage, which each
				// new crop overwrites, before the upload.
				File fImage = new File(Environment.getExternalStorageDirectory().getPath() + "/testImg.png");
				fImage.createNewFile();
				try (FileOutputStream iStream = new FileOutputStream(fImage)) {
					// PNG is lossless, so the quality value of 30 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 30, iStream);
				}
				showProgress();
				// On success the reply body is taken as the new relative head path.
				OkHttpClientManager.getInstance().postAsynFile(fImage, new OkHttpClientManager.HttpInterface() {

					@Override
					public void success(String res) {
						hideProgress();
						// The path is stored locally before message 1 asks MyHandler to run
						// upHead.
						customer.setCustomer_headurl(res);
						handler.sendEmptyMessage(1);
					}

					@Override
					public void error(String error) {
						hideProgress();
						MsgBox("请重试");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Passed on to the base class for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop for the given image. return-data is set, so the cropped bitmap comes
	 * back in the "data" extra read under PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出图标的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// Together with the 1:1 aspect above, this asks for a 150 by 150 result.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 修改密码
	 */
	private void toModify() {
		// Opens ForgetActivity with extra M set to 1.
		Intent intent = new Intent();
		intent.putExtra("M", 1);
		intent.setClass(this, ForgetActivity.class);
		startActivity(intent);
	}

	/**
	 * Handles message 1, a finished upload, by calling upHead on the activity if it still exists;
	 * the weak reference keeps the handler from holding a closed screen.
	 */
	static class MyHandler extends Handler {
		private WeakReference<UserEditActivity> mOuter;

		public MyHandler(UserEditActivity activity) {
			mOuter = new WeakReference<UserEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final UserEditActivity outer = mOuter.get();
			if (null != outer) {
				switch (msg.what) {
				case 1:// 图片上传成功
					outer.upHead();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 上传头像
	 */
	private void upHead() {
		// Shows the new head image first, then saves its relative path to the profile.
		String url = "http://www.app.example/qdx/" + customer.getCustomer_headurl();
		if (url != null && !url.equals(""))
			Picasso.with(this).load(url).into(btn_head);
		showProgress();
		// Sends only the token and head path; the name is not included.
		RequestBody formBody = new FormBody.Builder().add("imei", imei)
				.add("customer_token", customer.getCustomer_token())
				.add("customer_headurl", customer.getCustomer_headurl()).build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.app.example/qdx/index.php/Home/Customer/modify", formBody, new OkHttpClientManager.HttpInterface() {

			@Override
			public void success(String res) {
				hideProgress();
				JSONObject json;
				try {
					json = new JSONObject(res);
					// Code 1 reloads the Customer singleton from the reply's Msg and saves its
					// token. Any other code shows the server's message.
					if (json.getInt("Code") == 1) {
						Customer.getInstance().LoadCustomer(json.getString("Msg"));
						SharedData.setSharedData(getApplicationContext(), "customer_token",
								Customer.getInstance().getCustomer_token());
					} else {
						MsgBox(json.getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MsgBox("请重试");
				}

			}

			@Override
			public void error(String error) {
				hideProgress();
				MsgBox("请重试");
			}
		});
	}

	/**
	 * 保存数据
	 */
	private void toSave() {
		// The name is sent as typed, without trimming. The save button only appears for non-empty
		// text.
		String customer_cn = edt_name.getText().toString();

		showProgress();
		// Hides the save button before the request, so it cannot be tapped again while the request
		// runs; it reappears only when the text changes again.
		txt_save.setVisibility(View.GONE);
		RequestBody formBody = new FormBody.Builder().add("imei", imei)
				.add("customer_token", customer.getCustomer_token()).add("customer_cn", customer_cn).build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.app.example/qdx/index.php/Home/Customer/modify", formBody, new OkHttpClientManager.HttpInterface() {

			@Override
			public void success(String res) {
				hideProgress();
				JSONObject json;
				try {
					json = new JSONObject(res);
					// Same handling as the head image save: reload the Customer singleton from Msg
					// and keep its token, or show the server's message.
					if (json.getInt("Code") == 1) {
						Customer.getInstance().LoadCustomer(json.getString("Msg"));
						SharedData.setSharedData(getApplicationContext(), "customer_token",
								Customer.getInstance().getCustomer_token());
					} else {
						MsgBox(json.getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MsgBox("请重试");
				}

			}

			@Override
			public void error(String error) {
				hideProgress();
				MsgBox("请重试");
			}
		});
	}
}
