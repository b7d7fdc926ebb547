/*
 * Runs a password-reset flow as two pages inside one activity. On the first page the user enters
 * an 11-character phone number, requests a verification code and logs in with it; on the second
 * page the user enters a new password twice and submits it. Network callbacks and a one-second
 * resend countdown report back through MyHandler by message code, and the handler shows messages,
 * updates the code button or swaps in the second page. A successful login or password change
 * reloads the Customer singleton from the server reply and saves its token with SharedData.
 * Starting with extra M equal to 1 opens the password page directly.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.util.SharedData;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {
	private RelativeLayout ly_main;
	private EditText ext_code, ext_pwd, ext_pwd2, ext_vcode;
	private Button btn_next, btn_finish, btn_vcode;
	private ImageView btn_clear, btn_close, btn_close2, btn_show,btn_show2;
	private Handler handler;
	private Timer timer; // 计时器
	/**
	 * Remaining countdown seconds; MyHandler sets it to 60, the timer task decrements it and
	 * setTimer reads it.
	 */
	public long seconds;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		handler = new MyHandler(this);
		// Mode 1 skips the code step. binView must run first because toNextpage hides the children
		// of ly_main, which binView looks up.
		int mode = getIntent().getIntExtra("M", 0);
		binView();
		if (mode==1) {
			toNextpage();
		}
	}

	private void binView() {
		btn_next = (Button) findViewById(R.id.forget_btn_next);
		btn_next.setOnClickListener(onClickListener);
		ly_main = (RelativeLayout) findViewById(R.id.forget_ly_main);
		btn_vcode = (Button) findViewById(R.id.forget_btn_vcode);
		btn_vcode.setOnClickListener(onClickListener);
		btn_clear = (ImageView) findViewById(R.id.forget_img_clear);
		btn_clear.setOnClickListener(onClickListener);
		btn_close = (ImageView) findViewById(R.id.forget_img_close);
		btn_close.setOnClickListener(onClickListener);
		ext_code = (EditText) findViewById(R.id.forget_ext_code);
		ext_vcode = (EditText) findViewById(R.id.forget_ext_vcode);
		ext_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the phone field has text.
				if (ext_code.getText().length() == 0) {
					btn_clear.setVisibility(View.INVISIBLE);
				} else {
					btn_clear.setVisibility(View.VISIBLE);
				}
				validate();
			}
		});
		ext_vcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				validate();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void toNextpage() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_setnewpwd, null);
		for (int i = 0; i < ly_main.getChildCount(); i++) {
			ly_main.getChildAt(i).setVisibility(View.GONE);
		}
		ly_main.addView(contentView);
		ext_pwd = (EditText) contentView.findViewById(R.id.setnewpwd_ext_pwd);
		ext_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				validatefinish();
			}
		});
		ext_pwd2 = (EditText) contentView.findViewById(R.id.setnewpwd_ext_pwd2);
		ext_pwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				validatefinish();
			}
		});
		btn_finish = (Button) contentView.findViewById(R.id.setnewpwd_btn_finish);
		btn_finish.setOnClickListener(onClickListener);
		btn_close2 = (ImageView) contentView.findViewById(R.id.setnewpwd_img_close);
		btn_close2.setOnClickListener(onClickListener);
		btn_show = (ImageView) contentView.findViewById(R.id.setnewpwd_img_show);
		btn_show.setOnClickListener(onClickListener);
		btn_show2 = (ImageView) contentView.findViewById(R.id.setnewpwd_img_show2);
		btn_show2.setOnClickListener(onClickListener);
	}
	
	/**
	 * Requests a verification code for an 11-character phone number. Code 1 sends handler code 1,
	 * which shows the server text and starts the resend countdown; any other code only shows the
	 * text. The vdata value is sent under the key vdate.
	 */
	private void tovcode(){
		String code = ext_code.getText().toString();
		if (code.length() != 11) {
			MsgBox("手机格式有误");
		} else {
			showProgress();
			RequestBody formBody = new FormBody.Builder().add("imei", imei)
					.add("customer_code", code).add("vdate", vdata).build();
			OkHttpClientManager.getInstance().postAsynHttp(
					"https://www.app-server.example/api/index.php/Home/Customer/getVcode", formBody,
					new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String res) {
							hideProgress();
							try {
								JSONObject json = new JSONObject(res);
								if (json.getInt("Code") == 1) {
									Message msg = handler.obtainMessage();
									msg.obj = json.getString("Msg");
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.obj = json.getString("Msg");
									msg.what = 0;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								// A reply that is not JSON, or that lacks Code or Msg, lands here.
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
	
	/**
	 * Submits the new password only when both fields match; validatefinish already requires 6 or
	 * more characters before the button is enabled. The token comes from the inherited customer
	 * field. On Code 1 the reply reloads the Customer singleton, its token is saved and the
	 * activity closes; otherwise the server text is shown.
	 */
	private void toFinish(){
		String customer_pwd = ext_pwd.getText().toString();
		String customer_pwd2 = ext_pwd2.getText().toString();
		if (!customer_pwd.equals(customer_pwd2)) {
			MsgBox("两次密码不一致不能为空");
		} else {
			showProgress();
			RequestBody formBody = new FormBody.Builder()
					.add("imei", imei)
					.add("customer_token", customer.getCustomer_token())
					.add("customer_pwd", customer_pwd).build();
			OkHttpClientManager.getInstance().postAsynHttp(
					"https://www.app-server.example/api/index.php/Home/Customer/modify", formBody,
					new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String res) {
							hideProgress();
							try {
								JSONObject json = new JSONObject(res);
								if (json.getInt("Code") == 1) {
									Customer.getInstance()
											.LoadCustomer(
													json.getString("Msg"));
									SharedData.setSharedData(getApplicationContext(),"customer_token", Customer.getInstance()
											.getCustomer_token());
									finish();
								} else {
									Message msg = handler.obtainMessage();
									msg.obj = json.getString("Msg");
									msg.what = 0;
									handler.sendMessage(msg);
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

	/**
	 * Logs in with the phone number and code. The code must be exactly 5 characters here, while
	 * validate enables the button from 4, so a 4-character code reaches this method and is
	 * rejected with a message. On success the customer and token are stored, and handler code 3
	 * opens the password page.
	 */
	private void tonext() {
		String customer_code = ext_code.getText().toString();
		String customer_vcode = ext_vcode.getText().toString();
		if (customer_code.length() != 11) {
			MsgBox("手机格式有误");
		} else if (customer_vcode.length() != 5) {
			MsgBox("验证码格式有误");
		} else {
			showProgress();
			RequestBody formBody = new FormBody.Builder()
					.add("imei", imei)
					.add("customer_code", customer_code)
					.add("customer_vcode", customer_vcode)
					.build();
			OkHttpClientManager.getInstance().postAsynHttp(
					"https://www.app-server.example/api/index.php/Home/Customer/vcodeLogin", formBody,
					new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String res) {
							hideProgress();
							try {
								JSONObject json = new JSONObject(res);
								if (json.getInt("Code") == 1) {
									Customer.getInstance()
											.LoadCustomer(
													json.getString("Msg"));
									SharedData.setSharedData(getApplicationContext(),"customer_token", Customer.getInstance()
											.getCustomer_token());
									Message msg = handler.obtainMessage();
									// Code 3 reads no text, so the payload is left empty.
									msg.obj = "";
									msg.what = 3;
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.obj = json.getString("Msg");
									msg.what = 0;
									handler.sendMessage(msg);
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

	/**
	 * Example: abc123 in both fields enables the button, while abc12 in both, or abc123 and
	 * abc124, leaves it disabled.
	 */
	private void validatefinish() {
		String pwd = ext_pwd.getText().toString();
		String pwd2 = ext_pwd2.getText().toString();
		if (pwd.length() >= 6  && pwd.equals(pwd2)) {
			btn_finish.setEnabled(true);
			// bt_f5 marks the enabled state and bt_f5_90 the disabled one, here and in validate
			// and setTimer.
			btn_finish.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5));
		} else {
			btn_finish.setEnabled(false);
			btn_finish.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5_90));
		}
	}

	/**
	 * Enables Next when the phone field holds exactly 11 characters and the code field at least 4.
	 */
	private void validate() {
		if (ext_code.getText().length() == 11
				&& ext_vcode.getText().length() >= 4) {
			btn_next.setEnabled(true);
			btn_next.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5));
		} else {
			btn_next.setEnabled(false);
			btn_next.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5_90));
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown before teardown so no more ticks post to the handler.
		stopTimer();
		super.onDestroy();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Creates the timer only when none is running, so a second code request cannot start a second
	 * ticking task. Each tick, one second apart, decrements seconds on the timer thread and posts
	 * code 2, so setTimer updates the button on the main thread.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					seconds--;
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
			timer.schedule(timerTask, 1 * 1000, 1 * 1000);
		}
	}

	/**
	 * Example: seconds set to 60, so the first tick shows 59 and the 60th tick reaches 0. That
	 * stops the timer, restores the button text and enables the button again.
	 */
	private void setTimer() {
		if (seconds <= 0) {
			stopTimer();
			btn_vcode.setEnabled(true);
			btn_vcode.setText("获取验证码");
			btn_vcode.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5));
		} else {
			btn_vcode.setText("剩余" + seconds + "秒");
			btn_vcode.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5_90));
		}
	}

	/**
	 * One listener serves both pages and dispatches on the clicked view's id; both close icons
	 * finish the activity.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forget_img_close:
				finish();
				break;
			case R.id.forget_img_clear:
				// Clearing the field fires afterTextChanged, which hides the clear icon and runs
				// validate again.
				ext_code.setText("");
				ext_code.requestFocus();
				break;
			case R.id.forget_btn_vcode:
				tovcode();
				break;
			case R.id.forget_btn_next:
				tonext();
				break;
			case R.id.setnewpwd_img_close:
				finish();
				break;
			case R.id.setnewpwd_img_show:
				// Only the exact text VISIBLE_PASSWORD value set below counts as shown. Any other type,
				// including the layout's initial one, is treated as hidden, so the first tap
				// reveals the text.
				if (ext_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					ext_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btn_show.setImageDrawable(ContextCompat.getDrawable(ForgetActivity.this, R.drawable.pwdhide));
				} else {
					ext_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btn_show.setImageDrawable(ContextCompat.getDrawable(ForgetActivity.this, R.drawable.pwdshow));
				}
				break;
			case R.id.setnewpwd_img_show2:
				// Same toggle as above, for the confirmation field.
				if (ext_pwd2.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					ext_pwd2.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btn_show2.setImageDrawable(ContextCompat.getDrawable(ForgetActivity.this, R.drawable.pwdhide));
				} else {
					ext_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btn_show2.setImageDrawable(ContextCompat.getDrawable(ForgetActivity.this, R.drawable.pwdshow));
				}
				break;
			case R.id.setnewpwd_btn_finish:
				toFinish();
				break;
			}
		}
	};

	boolean isscan = false;

	/**
	 * Holds the activity weakly so queued messages and countdown ticks do not keep it alive;
	 * messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<ForgetActivity> mOuter;

		public MyHandler(ForgetActivity activity) {
			mOuter = new WeakReference<ForgetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ForgetActivity outer = mOuter.get();
			if (outer != null) {
				// Result codes: 0 shows the server message, 1 shows it and starts a 60-second
				// resend countdown with the button disabled, 2 is a countdown tick, 3 opens the
				// password page.
				switch (msg.what) {
				case 0:
					outer.MsgBox(msg.obj.toString());
					break;
				case 1:
					outer.MsgBox(msg.obj.toString());
					outer.seconds = 60;
					outer.startTimer();
					// The button stays disabled until setTimer sees seconds reach 0 and enables it
					// again.
					outer.btn_vcode.setEnabled(false);
					break;
				case 2:
					outer.setTimer();
					break;
				case 3:
					outer.toNextpage();
					break;
				}
			}
		}
	}
}
