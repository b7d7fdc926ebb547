/*
 * Lists the user's cards. onCreate and each pull-to-refresh post imei and the customer token to
 * the card-list endpoint. The success callback parses the reply into mList and sends
 * GET_MYBAG_INFO, and MyHandler then calls bin() to rebuild the adapter and stop the refresh
 * spinner. Tapping a card whose onoff_id is 2 opens a full-window popup with that card's QR code
 * image, and tapping the popup closes it.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.adapter.MycardAdapter;
import com.selribex.srt.model.MyCard;
import com.selribex.srt.model.MyCardList;
import com.selribex.srt.service.OkHttpClientManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 卡包界面
 */
public class MyBagActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The message code that tells MyHandler a new mList is ready to bind.
     */
    private static final int GET_MYBAG_INFO = 1;//消息
    private SwipeRefreshLayout mycard_refresh;
    private ListView mycard_listview;
    private MycardAdapter mAdapter;
    /**
     * Replaced on each successful load; bin() and the item click listener both read this field, so
     * they see the latest reply.
     */
    private List<MyCard> mList;//mycard列表
    /**
     * At most one popup exists at a time: popQrcode dismisses the old one before building another,
     * and onDestroy dismisses it so no popup window outlives the activity.
     */
    private PopupWindow mPopWindow;//组件
    private MyHandler handler;

    /**
     * Called only from MyHandler after a successful load, and it builds a fresh adapter over the
     * current mList each time.
     */
    private void bin() {
        if (mycard_refresh.isRefreshing()) {
            mycard_refresh.setRefreshing(false);
        }

        mAdapter = new MycardAdapter(MyBagActivity.this, mList);
        mycard_listview.setAdapter(mAdapter);
        //加载列表栏目
        mycard_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                MyCard info = mList.get(arg2);
                // Only cards with onoff_id 2 open the QR code; a tap on any other card does
                // nothing.
                if (info.getOnoff_id() == 2) {
                    popQrcode(info.getMycard_qrcode());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybag);
        handler = new MyHandler(this);
        initView();
        showProgress();//菊花
        getMyBagDataLoad();//加载数据
    }

    private void initView() {
        ImageView img_close = (ImageView) findViewById(R.id.mycard_img_close);
        img_close.setOnClickListener(this);
        mycard_refresh = (SwipeRefreshLayout) findViewById(R.id.mycard_refresh);
        mycard_refresh.setColorSchemeResources(R.color.dfcolor);
        // The user must pull past a distance of 300 before onRefresh fires.
        mycard_refresh.setDistanceToTriggerSync(300);
        mycard_refresh.setOnRefreshListener(this);
        mycard_listview = (ListView) findViewById(R.id.mycard_list);
    }

    // 获取卡包列表数据
    private void getMyBagDataLoad() {

        RequestBody formBody = new FormBody.Builder()
                .add("imei", imei)
                .add("customer_token", customer.getCustomer_token())
                .build();

        OkHttpClientManager.getInstance().postAsynHttp("https://www.trailgame.example/api/index.php/Home/Mycard/getList",
                formBody, new OkHttpClientManager.HttpInterface() {
                    @Override
                    public void success(String result) {
                        hideProgress();
                        // The raw reply goes straight to MyCardList, and binding waits until the
                        // handler receives GET_MYBAG_INFO.
                        MyCardList list = new MyCardList(result);
                        mList = list.getMyCard();
                        handler.sendEmptyMessage(GET_MYBAG_INFO);
                    }

                    @Override
                    public void error(String error) {
                        hideProgress();
                        // On success bin() stops the spinner, but it is never called on this path,
                        // so the spinner is stopped here.
                        mycard_refresh.setRefreshing(false);
                        MsgBox("请重试");
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mycard_img_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        getMyBagDataLoad();
    }

    @SuppressLint("InflateParams")
    // 二维码
    private void popQrcode(String url) {
        if (null != mPopWindow) {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.popqrcode, null);
        // Sized to the whole window by window_width and window_height, and not focusable.
        mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
        mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopWindow.setContentView(contentView);

        ImageView img_code = (ImageView) contentView.findViewById(R.id.popqrcode_img_code);
        TextView txt_info = (TextView) contentView.findViewById(R.id.popqrcode_txt_info);
        txt_info.setText("使用时出示二维码");

        Picasso.with(this)
                .load(url)
                .placeholder(R.drawable.img_loading2)
                .into(img_code);

        // Anchored at the top of mycard_root with no offset; with its full-window size, the popup
        // covers the screen.
        mPopWindow.showAtLocation((View) findViewById(R.id.mycard_root), // 要显示的父窗口控件
                Gravity.TOP, 0, 0);// 设置layout在PopupWindow中显示的位置

        // A tap anywhere on the popup content closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
    }


    /**
     * Holds the activity weakly, so a reply that arrives after the activity is gone is ignored
     * instead of calling bin().
     */
    static class MyHandler extends Handler {
        private WeakReference<MyBagActivity> mOuter;

        public MyHandler(MyBagActivity activity) {
            mOuter = new WeakReference<MyBagActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyBagActivity activity = mOuter.get();
            if (activity != null) {
                switch (msg.what) {
                    case GET_MYBAG_INFO:
                        activity.bin();
                        break;

                    default:
                        break;
                }
            }
        }
    }



}
