/*
 * Lists the user's lines. onCreate and each pull-to-refresh post imei, curr "1" and the customer
 * token; the reply is wrapped in MylineList, and MyHandler calls bin() to rebuild the adapter.
 * Tapping a line branches on its state id: states 1 and 2 reopen the line in MainActivity and
 * close this screen with RESULT_OK, state 3 opens a task page in WebActivity, and states 4 and 5
 * show a notice in InfoActivity.
 */
package com.selribex.srt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selribex.srt.MainActivity;
import com.selribex.srt.R;
import com.selribex.srt.adapter.MylineAdapter;
import com.selribex.srt.model.Myline;
import com.selribex.srt.model.MylineList;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MyLineActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * The message code that tells MyHandler mList holds a freshly parsed reply.
     */
    private static final int GET_MYLINE_INFO = 1;
    private SwipeRefreshLayout mycard_refresh;
    private ListView myLine_listview;
    private MylineAdapter mAdapter;
    /**
     * Keeps the whole parsed reply, so item taps can look up a line by its list position through
     * getMyline().
     */
    private MylineList mList;
    private MyHandler handler;

    private void bin() {
        if (mycard_refresh.isRefreshing()) {
            mycard_refresh.setRefreshing(false);
        }

        // A new adapter is built on every load, so each refresh replaces the list.
        mAdapter = new MylineAdapter(MyLineActivity.this, mList);
        myLine_listview.setAdapter(mAdapter);
        myLine_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The position arg2 indexes getMyline() directly, so the adapter's rows must
                // follow that same order.
                Myline info = mList.getMyline().get(arg2);
                int state = (int) info.getMylinest_id();
                int myline_id = (int) info.getMyline_id();
                // For example, a line with state 3 and id 42 opens the Taskv3 page with 42 and
                // this device's imei in the path. A state 4 line only shows the forced-end notice,
                // and a state outside 1 to 5 ignores the tap.
                switch (state) {
                    case 1:
                        toAction(myline_id);
                        break;
                    case 2:
                        toAction(myline_id);
                        break;
                    case 3:
                        String url = "https://www.trailgame.example/api/index.php/Home/Taskv3/index/myline_id/" + myline_id
                                + "/imei/" + imei;
                        openWeb(url, myline_id);
                        break;
                    case 4:
                        toInfo("您已经强制结束了哦");
                        break;
                    case 5:
                        toInfo("您已经超时结束了哦");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void toInfo(String info) {
        Intent intent = new Intent();
        intent.putExtra("INFO", info);
        intent.setClass(this, InfoActivity.class);
        startActivity(intent);
    }

    /**
     * Starts MainActivity with the line id, then returns RESULT_OK with the intent this screen was
     * started with and finishes, so a caller that started it for a result gets RESULT_OK.
     */
    private void toAction(int id) {
        Intent intent = new Intent();
        intent.putExtra("MYLINE_ID", id);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * The int line id is widened to long here, so WebActivity receives INTENT_MYLINEID as a long
     * extra.
     */
    private void openWeb(String url, long myline_id) {
        Intent intent = new Intent();
        intent.putExtra(WebActivity.INTENT_URL, url);
        intent.putExtra(WebActivity.INTENT_COLOR, -1);
        intent.putExtra(WebActivity.INTENT_MYLINEID, myline_id);

        intent.setClass(MyLineActivity.this, WebActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylines);
        handler = new MyHandler(this);
        initView();
        showProgress();
        loadData();
    }

    private void initView() {
        ImageView img_close = (ImageView) findViewById(R.id.mylines_img_close);
        img_close.setOnClickListener(this);
        mycard_refresh = (SwipeRefreshLayout) findViewById(R.id.mylines_refresh);
        mycard_refresh.setColorSchemeResources(R.color.dfcolor);
        mycard_refresh.setDistanceToTriggerSync(300);
        mycard_refresh.setOnRefreshListener(this);
        myLine_listview = (ListView) findViewById(R.id.mylines_listview);
    }

    private void loadData() {
        // curr is always sent as "1", on refresh as well as on the first load.
        RequestBody formBody = new FormBody.Builder()
                .add("imei", imei)
                .add("curr", "1")
                .add("customer_token", customer.getCustomer_token())
                .build();

        OkHttpClientManager.getInstance().postAsynHttp("https://www.trailgame.example/api/index.php/Home/Myline/getList",
                formBody, new OkHttpClientManager.HttpInterface() {
                    @Override
                    public void success(String result) {
                        hideProgress();
                        // The reply is parsed inside the callback, but binding waits until the
                        // handler receives GET_MYLINE_INFO.
                        mList = new MylineList(result);
                        handler.sendEmptyMessage(GET_MYLINE_INFO);
                    }

                    @Override
                    public void error(String error) {
                        hideProgress();
                        // Only this error path stops the spinner here; on success bin() stops it.
                        mycard_refresh.setRefreshing(false);
                        MsgBox("请重试");
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mylines_img_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adds nothing to the base class's cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Holds the activity weakly, so a late reply after the activity is gone is dropped instead of
     * calling bin().
     */
    static class MyHandler extends Handler {
        private WeakReference<MyLineActivity> mOuter;

        public MyHandler(MyLineActivity activity) {
            mOuter = new WeakReference<MyLineActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyLineActivity activity = mOuter.get();
            if (activity != null) {
                switch (msg.what) {
                    case GET_MYLINE_INFO:
                        activity.bin();
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
