/*
 * Runs a two-step sign-up screen. The first page takes a number and a verification code; the
 * second page is inflated over it in place and takes a nickname and a password typed twice. Each
 * button sends an asynchronous form POST through OkHttpClientManager. The callbacks read the
 * server's JSON Code and Msg and send messages to MyHandler, which shows Msg, starts the resend
 * countdown or swaps to the second page. A Timer posts a tick every second for that countdown,
 * while TextWatchers re-check field lengths on each edit to enable or dim the Next and Finish
 * buttons.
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

public class RegisterActivity extends BaseActivity {

    /**
     * binView binds ext_code and ext_vcode. ext_name, ext_pwd and ext_pwd2 stay null until
     * toNextpage inflates the second page, so any code that reads them must run after that.
     */
    private EditText ext_name, ext_code, ext_vcode, ext_pwd, ext_pwd2;
    private Button btn_vcode, btn_next, btn_finish;
    private RelativeLayout ly_main;
    private ImageView btn_close, btn_clear, btn_clear2, btn_close2, btn_show, btn_show2;
    /**
     * timer and timerTask are both non-null only while a countdown runs. stopTimer nulls them so
     * that startTimer's null check lets a later countdown begin.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the resend countdown. Message 1 sets it to 60, each tick decrements it on
     * the Timer's thread, and setTimer reads it.
     */
    public long seconds;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regiter);
        // The handler is created here on the main thread, so its messages are handled there. The
        // Timer and the HTTP callbacks pass their UI work to it as messages.
        handler = new MyHandler(this);
        binView();
    }

    /**
     * One listener serves both pages. The register_ ids belong to page one and the setpwd_ ids to
     * the inflated page two, so either close icon ends the whole activity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clearing the text fires ext_code's TextWatcher, which hides this clear icon and
                // re-runs validate.
                case R.id.register_img_clear:
                    ext_code.setText("");
                    ext_code.requestFocus();
                    break;
                case R.id.register_img_close:
                    finish();
                    break;
                case R.id.register_btn_vcode:
                    tovcode();
                    break;
                case R.id.register_btn_next:
                    tonext();
                    break;
                case R.id.setpwd_btn_finish:
                    toFinish();
                    break;
                case R.id.setpwd_img_close:
                    finish();
                    break;
                // Clearing the nickname fires its watcher, which hides btn_clear2 and disables
                // Finish through validatefinish.
                case R.id.setpwd_img_clear:
                    ext_name.setText("");
                    ext_name.requestFocus();
                    break;
                case R.id.setpwd_img_show:
                    // The visible state is recognised only by the VISIBLE_PASSWORD|CLASS_TEXT value.
                    // The hidden state is written as PASSWORD|CLASS_TEXT, so any other starting
                    // input type is treated as hidden and the first tap reveals it.
                    if (ext_pwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                        ext_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        btn_show.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.pwdhide));
                    } else {
                        ext_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        btn_show.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.pwdshow));
                    }
                    break;
                // Same toggle as above for the confirmation field, with btn_show2 as its icon.
                case R.id.setpwd_img_show2:
                    if (ext_pwd2.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                        ext_pwd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        btn_show2.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.pwdhide));
                    } else {
                        ext_pwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        btn_show2.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.pwdshow));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds only page-one views, because the setpwd views do not exist until toNextpage inflates
     * them.
     */
    private void binView() {
        btn_next = (Button) findViewById(R.id.register_btn_next);
        btn_next.setOnClickListener(onClickListener);
        ly_main = (RelativeLayout) findViewById(R.id.register_ly_main);
        btn_vcode = (Button) findViewById(R.id.register_btn_vcode);
        btn_vcode.setOnClickListener(onClickListener);
        btn_clear = (ImageView) findViewById(R.id.register_img_clear);
        btn_clear.setOnClickListener(onClickListener);
        btn_close = (ImageView) findViewById(R.id.register_img_close);
        btn_close.setOnClickListener(onClickListener);
        ext_code = (EditText) findViewById(R.id.register_ext_code);
        ext_vcode = (EditText) findViewById(R.id.register_ext_vcode);
        ext_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the icon's space in the layout, so the row does not shift as the
                // field empties and fills.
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
    }

    /**
     * Replaces page one without leaving the activity. Every existing child of ly_main is set GONE
     * and then the setpwd layout is appended, so ext_code keeps its value for toFinish. Inflating
     * with a null parent drops the root's layout params, which is the warning the SuppressLint
     * silences.
     */
    @SuppressLint("InflateParams")
    private void toNextpage() {
        LayoutInflater inflater = LayoutInflater.from(RegisterActivity.this);
        View contentView = inflater
                .inflate(R.layout.activity_setpwd, null);
        for (int i = 0; i < ly_main.getChildCount(); i++) {
            ly_main.getChildAt(i).setVisibility(View.GONE);
        }
        ly_main.addView(contentView);
        ext_name = (EditText) contentView.findViewById(R.id.setpwd_ext_name);
        // These watchers use btn_clear2 and btn_finish, which are assigned further down. This
        // order works because the watchers fire only on later user edits.
        ext_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ext_name.getText().length() == 0) {
                    btn_clear2.setVisibility(View.INVISIBLE);
                } else {
                    btn_clear2.setVisibility(View.VISIBLE);
                }
                validatefinish();
            }
        });
        ext_pwd = (EditText) contentView.findViewById(R.id.setpwd_ext_pwd);
        ext_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatefinish();
            }
        });
        ext_pwd2 = (EditText) contentView.findViewById(R.id.setpwd_ext_pwd2);
        ext_pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatefinish();
            }
        });
        btn_finish = (Button) contentView.findViewById(R.id.setpwd_btn_finish);
        btn_finish.setOnClickListener(onClickListener);
        btn_close2 = (ImageView) contentView.findViewById(R.id.setpwd_img_close);
        btn_close2.setOnClickListener(onClickListener);
        btn_clear2 = (ImageView) contentView.findViewById(R.id.setpwd_img_clear);
        btn_clear2.setOnClickListener(onClickListener);
        btn_show = (ImageView) contentView.findViewById(R.id.setpwd_img_show);
        btn_show.setOnClickListener(onClickListener);
        btn_show2 = (ImageView) contentView.findViewById(R.id.setpwd_img_show2);
        btn_show2.setOnClickListener(onClickListener);
    }

    /**
     * Asks the server to send a code to the number in ext_code. Only an exact length of 11 passes;
     * 10 or 12 characters show the format message and send nothing. Unlike tonext and toFinish, no
     * progress indicator is shown here.
     */
    private void tovcode() {
        String customer_code = ext_code.getText().toString();
        if (customer_code.length() != 11) {
            MsgBox("手机格式有误");
            return;
        }
        RequestBody formBody = new FormBody.Builder().add("imei", imei).add("customer_code", customer_code).add("vdate", vdata).build();
        String url = "https://www.app-backend.example/api/index.php/Home/Customer/setVcode";
        OkHttpClientManager.getInstance().postAsynHttp(url, formBody, new OkHttpClientManager.HttpInterface() {
            @Override
            public void success(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    // Code 1 starts the 60-second countdown through message 1. Any other code
                    // shows the server's Msg. A body that is not valid JSON, and transport errors,
                    // ask the user to try again.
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
                    e.printStackTrace();
                    MsgBox("请重试");
                }
            }

            @Override
            public void error(String error) {
                MsgBox("请重试");
            }
        });
    }

    /**
     * Sends the nickname, the number still held in page one's ext_code, and the password. The
     * checks here are a non-empty nickname and equal passwords. The 6-character minimum is
     * enforced only by validatefinish keeping the button disabled.
     */
    private void toFinish() {
        String customer_cn = ext_name.getText().toString();
        String customer_code = ext_code.getText().toString();
        String customer_pwd = ext_pwd.getText().toString();
        String customer_pwd2 = ext_pwd2.getText().toString();
        if (customer_cn.length() <= 0) {
            MsgBox("昵称不能为空");
            return;
        }
        if (!customer_pwd.equals(customer_pwd2)) {
            MsgBox("两次密码不一致不能为空");
            return;
        }
        // Both callbacks call hideProgress before anything else, so the indicator is dismissed on
        // success, server error, bad JSON and transport failure alike.
        showProgress();
        RequestBody formBody = new FormBody.Builder().add("imei", imei).add("customer_cn", customer_cn).add("customer_code", customer_code).add("customer_pwd", customer_pwd).build();
        String url = "https://www.app-backend.example/api/index.php/Home/Customer/register";
        OkHttpClientManager.getInstance().postAsynHttp(url, formBody, new OkHttpClientManager.HttpInterface() {
            @Override
            public void success(String res) {
                hideProgress();
                try {
                    JSONObject json = new JSONObject(res);
                    // On Code 1, Msg is passed to LoadCustomer instead of being shown. The
                    // resulting token is saved under "customer_token" and finish closes the
                    // screen.
                    if (json.getInt("Code") == 1) {
                        Customer.getInstance().LoadCustomer(json.getString("Msg"));
                        SharedData.setSharedData(getApplicationContext(),
                                "customer_token", Customer.getInstance()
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

    /**
     * Requires exactly 11 characters for the number and exactly 5 for the code before asking the
     * server to validate the pair. On Code 1, message 3 makes the handler swap to page two.
     */
    private void tonext() {
        String customer_code = ext_code.getText().toString();
        String customer_vcode = ext_vcode.getText().toString();
        if (customer_code.length() != 11) {
            MsgBox("手机格式有误");
            return;
        }
        // validate enables Next from 4 code characters, so a 4-character code can reach this check
        // and get the format message.
        if (customer_vcode.length() != 5) {
            MsgBox("验证码格式有误");
            return;
        }
        showProgress();
        RequestBody formBody = new FormBody.Builder().add("imei", imei).add("customer_code", customer_code).add("customer_vcode", customer_vcode).build();
        String url = "https://www.app-backend.example/api/index.php/Home/Customer/validateCode";
        OkHttpClientManager.getInstance().postAsynHttp(url, formBody, new OkHttpClientManager.HttpInterface() {
            @Override
            public void success(String res) {
                hideProgress();
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.getInt("Code") == 1) {
                        Message msg = handler.obtainMessage();
                        msg.obj = json.getString("Msg");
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

    /**
     * Finish is enabled only when the nickname is non-empty, the password has at least 6
     * characters and both entries are equal. For example, "abc123" typed twice enables it, while
     * "abc12" twice or "abc123" with "abc124" does not. bt_f5_90 is the background paired with the
     * disabled state.
     */
    private void validatefinish() {
        String pwd = ext_pwd.getText().toString();
        String pwd2 = ext_pwd2.getText().toString();
        if (ext_name.getText().length() > 0 && pwd.length() >= 6 && pwd.equals(pwd2)) {
            btn_finish.setEnabled(true);
            btn_finish.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.bt_f5));
        } else {
            btn_finish.setEnabled(false);
            btn_finish.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.bt_f5_90));
        }
    }

    /**
     * Next needs exactly 11 characters in ext_code and at least 4 in ext_vcode; only lengths are
     * checked, not the characters themselves.
     */
    private void validate() {
        if (ext_code.getText().length() == 11 && ext_vcode.getText().length() >= 4) {
            btn_next.setEnabled(true);
            btn_next.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.bt_f5));
        } else {
            btn_next.setEnabled(false);
            btn_next.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.bt_f5_90));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown before teardown so no further tick messages are queued for this
        // activity.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Can run when no countdown exists, because each part is null-checked. Nulling timer lets
     * startTimer create a fresh one later.
     */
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
     * Does nothing while a countdown is running, so it never stacks a second timer. The first tick
     * comes after 1 s. The button keeps its label until then and first shows 59.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, so the label update is sent to the
                    // handler as message 2 instead of being done here.
                    seconds--;
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            };
            // Trace: message 1 sets seconds to 60. After 1 s this tick makes it 59 and the label
            // reads 剩余59秒. The 60th tick brings it to 0, and setTimer stops the timer and restores
            // the button.
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * At zero or below it stops the timer and restores the original label, background and the
     * button's enabled state.
     * Otherwise it shows the remaining seconds on the dimmed background.
     */
    private void setTimer() {
        if (seconds <= 0) {
            stopTimer();
            btn_vcode.setEnabled(true);
            btn_vcode.setText("获取验证码");
            btn_vcode.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.bt_f5));
        } else {
            btn_vcode.setText("剩余" + seconds + "秒");
            btn_vcode.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.bt_f5_90));
        }
    }

    boolean isscan = false;

    /**
     * 避免Handler内存泄露问题
     */
    static class MyHandler extends Handler {

        /**
         * A queued message holds only this weak reference, so it does not keep the activity alive.
         */
        private WeakReference<RegisterActivity> mOuter;

        public MyHandler(RegisterActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        /**
         * Message codes: 0 shows the server message, 1 shows it and starts a 60 s countdown with
         * the button disabled, 2 is a countdown tick, 3 opens the password page.
         */
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity outer = mOuter.get();
            // Messages that arrive after the activity has been collected are dropped here.
            if (outer == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    outer.MsgBox(msg.obj.toString());
                    // seconds is set before startTimer so the first tick counts down from 60. If a
                    // countdown is already running, startTimer does nothing and only the value is
                    // reset.
                    outer.seconds = 60;
                    outer.startTimer();
                    outer.btn_vcode.setEnabled(false);
                    break;
                case 2:
                    outer.setTimer();
                    break;
                case 0:
                    outer.MsgBox(msg.obj.toString());
                    break;
                case 3:
                    // msg.obj carries the server's Msg but is not used for this case.
                    outer.toNextpage();
                    break;
                default:
                    break;
            }
        }
    }
}
