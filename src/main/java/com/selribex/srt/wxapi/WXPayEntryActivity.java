/*
 * Shows the result of a WeChat payment. onCreate and onNewIntent hand each incoming intent to the
 * SDK's handleIntent, which calls back onReq or onResp with this activity as handler. onResp then
 * sets the status text and image, and the close button finishes the activity.
 */
package com.selribex.srt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.activity.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener {

	private TextView tv_weixinpaystate;
	private ImageView img_weixinpaystate;
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay);
		// Views are found before handleIntent so the status fields are set if onResp is called
		// during that call.
		initView();
		// Kept in a field because onNewIntent reuses it for later intents.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}
	
	private void initView() {
		ImageView img_back=(ImageView) findViewById(R.id.wxpay_img_close);
        img_weixinpaystate=(ImageView) findViewById(R.id.wxpay_img_weixinpaystate);
        tv_weixinpaystate=(TextView) findViewById(R.id.wxpay_tv_weixinpaystate);
        
        img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the close image is registered with this listener. Any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.wxpay_img_close:
			 finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this new one rather than
		// the launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses change the screen. ERR_OK means success; any other code,
		// including a user cancel, shows failure.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode==BaseResp.ErrCode.ERR_OK){
				tv_weixinpaystate.setText("您已支付成功哦！");
				img_weixinpaystate.setImageResource(R.drawable.order_success);
			}else{
				tv_weixinpaystate.setText("您支付失败了哦！");
				img_weixinpaystate.setImageResource(R.drawable.order_empty_img);
			}
		}
	}
	
}
