/*
 * Runs the login screen. Each edit to the account or password field calls validate(), which
 * enables the login button only once both fields meet their length rules. Tapping login posts the
 * form asynchronously through OkHttpClientManager. An accepted reply loads Customer from the
 * reply's Msg text, saves its token in SharedData under "customer_token" and closes the screen,
 * while a refused login passes the server's Msg to MyHandler for display. The other controls close
 * the screen, clear the account, toggle password visibility, or replace this screen with the
 * forget-password or register screen.
 */
package com.selribex.srt.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.util.SharedData;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入界面
 */

public class LoginActivity extends BaseActivity {

    private ImageView btn_close;//关闭按钮
    private ImageView btn_clear;//清除按钮
    private ImageView btn_show;//显示密码
    private EditText ext_code;//账号
    private EditText ext_pwd;//密码
    private Button btn_login;//确定按钮
    private TextView txt_forget;//忘记密码
    private TextView txt_register;//立即注册
    /**
     * Created in onCreate with the default Handler constructor, so it runs messages on the looper
     * of the thread that ran onCreate; tologin() posts refusal text through it.
     */
    private Handler handler;

    private RelativeLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must exist before any login request, so that a refused login in tologin() has a handler
        // to post to.
        handler = new MyHandler(this);
        binView();//绑定控件
        // Only a warning; the screen stays usable without a connection.
        if (!isNetConnect()) {
            MsgBox("当前没有网络哦");
        }
        mRootView = (RelativeLayout) findViewById(R.id.login_root);        //add for keyboard event
        // Runs on every layout pass, including when the soft keyboard opens or closes, and shifts
        // the whole root so the fields stay in view.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                // The gap between window_height and the bottom of the visible frame is the height
                // the keyboard covers, and a gap above 150 counts as open. For example, with
                // window_height 1920 and r.bottom 1100 the gap is 820, so the root scrolls up by
                // 640; once the gap falls to 150 or less the scroll resets to 0.
                if (window_height - r.bottom > 150) {
                    mRootView.setScrollY(window_height / 3);
                } else {
                    mRootView.setScrollY(0);
                }
            }
        });
    }

    /**
     * Must run after setContentView, since findViewById needs the inflated layout.
     */
    private void binView() {
        btn_close = (ImageView) findViewById(R.id.login_img_close);
        btn_close.setOnClickListener(onClickListener);
        btn_clear = (ImageView) findViewById(R.id.login_img_clear);
        btn_clear.setOnClickListener(onClickListener);
        btn_show = (ImageView) findViewById(R.id.login_img_show);
        btn_show.setOnClickListener(onClickListener);
        ext_code = (EditText) findViewById(R.id.login_ext_code);
        ext_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the account field has text.
                if (ext_code.getText().length() == 0) {
                    btn_clear.setVisibility(View.INVISIBLE);
                } else {
                    btn_clear.setVisibility(View.VISIBLE);
                }
                validate();
            }

        });
        ext_pwd = (EditText) findViewById(R.id.login_ext_pwd);
        ext_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks on each password change, as the account watcher does after each edit,
                // so the button state follows both fields.
                validate();
            }

        });
        btn_login = (Button) findViewById(R.id.login_btn_login);
        btn_login.setOnClickListener(onClickListener);
        txt_forget = (TextView) findViewById(R.id.login_txt_forget);
        txt_forget.setOnClickListener(onClickListener);
        txt_register = (TextView) findViewById(R.id.login_txt_register);
        txt_register.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_img_close:
                    finish();
                    break;
                case R.id.login_img_clear:
                    // Emptying the field fires the account watcher, which hides the clear button
                    // and disables login again.
                    ext_code.setText("");
                    ext_code.requestFocus();
                    break;
                case R.id.login_img_show:
                    // Only an input type exactly equal to visible password counts as shown; any
                    // other type, including the one the field starts with, switches to visible on
                    // the tap.
                    if (ext_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) { //密码当前可见，切换为隐藏
                        ext_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        btn_show.setImageDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.pwdhide));
                    } else {
                        ext_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        btn_show.setImageDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.pwdshow));
                    }
                    break;
                case R.id.login_btn_login:
                    tologin();
                    break;
                case R.id.login_txt_forget:
                    toForget();
                    break;
                case R.id.login_txt_register:
                    toRegist();
                    break;
                default:
                    break;
            }
        }
    };

    //确定按钮是否过来验证
    private void validate() {
        // Needs an account of exactly 11 characters and a password of at least 6. An 11-character
        // account with a 5-character password keeps the button disabled and dimmed; one more
        // password character enables it.
        if (ext_code.getText().length() == 11 && ext_pwd.getText().length() >= 6) {
            btn_login.setEnabled(true);
            btn_login.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5));
        } else {
            btn_login.setEnabled(false);
            btn_login.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_f5_90));
        }
    }

    /**
     * 登入
     **/
    private void tologin() {
        // validate() only gates the button, so these are whatever the fields hold at the moment of
        // the tap.
        String code = ext_code.getText().toString();
        String pwd = ext_pwd.getText().toString();
        // Both the success and the error callback hide the progress indicator first.
        showProgress();
        RequestBody formBody = new FormBody.Builder()
                .add("imei", imei)
                .add("customer_code", code)
                .add("customer_pwd", pwd)
                .build();
        OkHttpClientManager.getInstance().postAsynHttp("https://www.trailgame.example/api/index.php/Home/Customer/login",
                formBody, new OkHttpClientManager.HttpInterface() {
                    @Override
                    public void success(String res) {
                        hideProgress();
                        try {
                            JSONObject json = new JSONObject(res);
                            // A Code of 1 means accepted, and Msg then holds the customer data
                            // that LoadCustomer parses; any other Code means Msg is text to show
                            // the user.
                            if (json.getInt("Code") == 1) {
                                Customer.getInstance().LoadCustomer(json.getString("Msg"));
                                // Saved after LoadCustomer, so the stored token is the one just
                                // loaded.
                                SharedData.setSharedData(getApplicationContext(), "customer_token", Customer.getInstance().getCustomer_token());
                                LoginActivity.this.finish();
                            } else {
                                // Goes through the handler rather than calling MsgBox directly, so
                                // the text is shown on the handler's looper thread.
                                Message msg = handler.obtainMessage();
                                msg.obj = json.getString("Msg");
                                handler.sendMessage(msg);
                                // Saves whatever token Customer already holds, since this refused
                                // attempt loads nothing new.
                                SharedData.setSharedData(getApplicationContext(), "customer_token", Customer.getInstance().getCustomer_token());
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks Code or Msg, lands here, and
                            // the user is asked to retry.
                            e.printStackTrace();
                            MsgBox("请重试");
                        }
                    }

                    @Override
                    public void error(String error) {
                        hideProgress();
                        // A failed request stores an empty token.
                        SharedData.setSharedData(getApplicationContext(), "customer_token", "");
                        MsgBox("请重试");
                    }
                });
    }

    /**
     * 忘记密码
     **/
    private void toForget(){
        Intent intent = new Intent();
        intent.setClass(this,ForgetActivity.class);
        startActivity(intent);
        // Finishing here keeps the login screen out of the back stack behind the forget-password
        // screen, and toRegist does the same.
        this.finish();
    }
    /**
     * 注册
     **/
    private void toRegist(){
        Intent intent = new Intent();
        intent.setClass(this,RegisterActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity alive; if the activity has already been collected, the message is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<LoginActivity> mOuter;

        public MyHandler(LoginActivity activity) {
            mOuter = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mOuter.get();
            if (activity != null) {
                activity.MsgBox(msg.obj.toString());
            }
        }
    }

}
