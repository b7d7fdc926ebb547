/*
 * Shows and edits a travel team: the team name, a leader and up to four members. onCreate reads
 * the line id, then fires two independent POSTs, one for the roster and one for a QR code image
 * location. The roster reply fills mTeamList and myline_team and is handed to MyHandler, which
 * calls setView to copy them into the fields. The save button posts the edited fields back and
 * closes the screen on success. The QR button shows the image stored by the second request in a
 * popup.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.service.OkHttpClientManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明:车队信息
 */
public class TeamInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Leader field plus four member fields, filled in list order by setView and read back field by
	 * field when saving.
	 */
	private EditText et_teamname,et_teamleader,et_teammemberone,et_teammembertwo,et_teammemberthree,et_teammemberfour;
	private MyHandler handler;
	/**
	 * Line id from the launching intent; it is sent with every request and 0 means none was given.
	 */
	private long myline_id;
	private PopupWindow mPopWindow;
	/**
	 * teamQRcode stays null until the QR request succeeds; myline_team is set from the server and
	 * again from the name field on save.
	 */
	private String teamQRcode,myline_team,team_cn;
	private final static int GET_TEAMINFO=1;
	/**
	 * Names in server order: index 0 goes to the leader field and 1 to 4 go to the member fields.
	 * Entries are appended, never cleared.
	 */
	private List<String> mTeamList=new ArrayList<String>();
	
	/**
	 * Fills as many fields as the list has entries. With 3 names, the leader and the first two
	 * member fields are set and the rest keep their text. With 0 or more than 5 names, only the
	 * team name is set.
	 */
	private void setView(){
		et_teamname.setText(myline_team);
		switch (mTeamList.size()) {
		case 1:
			et_teamleader.setText(mTeamList.get(0));
			break;
		case 2:
			et_teamleader.setText(mTeamList.get(0));
			et_teammemberone.setText(mTeamList.get(1));
			break;
		case 3:
			et_teamleader.setText(mTeamList.get(0));
			et_teammemberone.setText(mTeamList.get(1));
			et_teammembertwo.setText(mTeamList.get(2));
			break;
		case 4:
			et_teamleader.setText(mTeamList.get(0));
			et_teammemberone.setText(mTeamList.get(1));
			et_teammembertwo.setText(mTeamList.get(2));
			et_teammemberthree.setText(mTeamList.get(3));
			break;
		case 5:
			et_teamleader.setText(mTeamList.get(0));
			et_teammemberone.setText(mTeamList.get(1));
			et_teammembertwo.setText(mTeamList.get(2));
			et_teammemberthree.setText(mTeamList.get(3));
			et_teammemberfour.setText(mTeamList.get(4));
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaminfo);
		initView();
		handler=new MyHandler(this);
		// The extra is read as an int and widened to long. The default 0 stands for a missing id
		// and closes the screen at once.
		myline_id=getIntent().getIntExtra("MYLINE_ID", 0);
		if(myline_id==0){
			finish();
		}else{
			// One progress indicator covers both requests, and each success or error callback
			// hides it, so the first reply to arrive clears it.
			showProgress();
			getTeamInfoDataLoad();
			getTeamQrCodeDataLoad();
		}
		
	}
	/**
	 * 初始化组件
	 */
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.teaminfo_img_close);
		img_back.setOnClickListener(this);
		TextView txt_save = (TextView) findViewById(R.id.teaminfo_txt_save);
		txt_save.setOnClickListener(this);
		et_teamname=(EditText)findViewById(R.id.teaminfo_et_teamname);
		et_teamleader=(EditText)findViewById(R.id.teaminfo_et_teamleader);
		et_teammemberone=(EditText)findViewById(R.id.teaminfo_et_teammemberone);
		et_teammembertwo=(EditText)findViewById(R.id.teaminfo_et_teammembertwo);
		et_teammemberthree=(EditText)findViewById(R.id.teaminfo_et_teammemberthree);
		et_teammemberfour=(EditText)findViewById(R.id.teaminfo_et_teammemberfour);
		
		ImageView img_showteamqrocde=(ImageView)findViewById(R.id.teaminfo_img_showteamqrocde);
		img_showteamqrocde.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teaminfo_img_close:
			finish();
			break;
		case R.id.teaminfo_txt_save:
			setTeamInfoDataLoad();
			break;
		case R.id.teaminfo_img_showteamqrocde:
			popQrcode();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 获取旅团信息
	 */
	private void getTeamInfoDataLoad(){
		// Asks for the roster of this line.
		RequestBody formBody = new FormBody.Builder()
				.add("imei", imei)
				.add("myline_id", myline_id+"")
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.app.example/qdx/index.php/Home/Team/getTeam", formBody,new OkHttpClientManager.HttpInterface() {
			
			@Override
			public void success(String result) {
				hideProgress();
				try {
					JSONObject mJsonObject=new JSONObject(result);
					// Code 0 shows the server's message. Code 1 carries the team name plus a
					// roster array, and any other code is ignored.
					if(mJsonObject.getInt("Code")==0){
						MsgBox(mJsonObject.getString("Msg"));
					}
					if(mJsonObject.getInt("Code")==1){
						myline_team=mJsonObject.getString("myline_team");
						// Msg holds the roster as a JSON array string of objects, and only each
						// object's team_cn value is kept.
						JSONArray mArray=new JSONArray(mJsonObject.getString("Msg"));
						for(int i=0;i<mArray.length();i++){
							mTeamList.add(mArray.getJSONObject(i).getString("team_cn"));
						}
						// Leaves the field updates to MyHandler. It was built in onCreate on the
						// main thread, so setView runs on that thread's looper.
						handler.sendEmptyMessage(GET_TEAMINFO);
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
	 * Saving needs a non-blank team name and leader, checked in that order with one message for
	 * each. Blank member fields are still sent, as empty strings.
	 */
	private void setTeamInfoDataLoad(){
		if(et_teamname.getText().toString().trim().equals("")){
			MsgBox("队伍名称必须填写");
		}else{
			myline_team=et_teamname.getText().toString().trim();
			if(et_teamleader.getText().toString().trim().equals("")){
				MsgBox("必须指定队长");
			}else{
				team_cn=et_teamleader.getText().toString().trim();
				String team_cn2=et_teammemberone.getText().toString().trim();
				String team_cn3=et_teammembertwo.getText().toString().trim();
				String team_cn4=et_teammemberthree.getText().toString().trim();
				String team_cn5=et_teammemberfour.getText().toString().trim();
				// All five name slots go out each time, along with the customer token.
				RequestBody formBody = new FormBody.Builder()
								.add("imei", imei)
								.add("myline_id", myline_id+"")
								.add("myline_team", myline_team)
								.add("team_cn", team_cn)
								.add("team_cn2", team_cn2)
								.add("team_cn3", team_cn3)
								.add("team_cn4", team_cn4)
								.add("team_cn5", team_cn5)
								.add("customer_token", customer.getCustomer_token())
								.build();
				OkHttpClientManager.getInstance().postAsynHttp("https://www.app.example/qdx/index.php/Home/Team/setTeam", formBody,new OkHttpClientManager.HttpInterface() {
							
					@Override
					public void success(String result) {
						hideProgress();
						try {
							JSONObject mJsonObject=new JSONObject(result);
							if(mJsonObject.getInt("Code")==0){
								MsgBox(mJsonObject.getString("Msg"));
							}
							// A successful save shows a confirmation and closes the screen. Code 0
							// shows the server's message and leaves the screen open.
							if(mJsonObject.getInt("Code")==1){
								MsgBox("设置成功");
								finish();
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
			}
			
		}
	
	/**
	 * 获取旅团二维码
	 */
	private void getTeamQrCodeDataLoad(){
		// Asks for this line's team QR code. Its Msg is later used as the image location in
		// popQrcode.
		RequestBody formBody = new FormBody.Builder()
				.add("imei", imei)
				.add("myline_id", myline_id+"")
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.app.example/qdx/index.php/Home/Team/teamqrcode", formBody,new OkHttpClientManager.HttpInterface() {
			
			@Override
			public void success(String result) {
				hideProgress();
				try {
					JSONObject mJsonObject=new JSONObject(result);
					if(mJsonObject.getInt("Code")==0){
						MsgBox(mJsonObject.getString("Msg"));
					}
					if(mJsonObject.getInt("Code")==1){
						// The image location is only stored here; nothing is shown until the user
						// taps the QR button.
						teamQRcode=mJsonObject.getString("Msg");
					}
					
				} catch (JSONException e) {
					// A malformed reply is only logged, so teamQRcode keeps its previous value.
					e.printStackTrace();
				}		
			}
			
			@Override
			public void error(String error) {
				hideProgress();
				MsgBox("请重试");
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 显示二维码
	 */
	@SuppressLint("InflateParams")
	private void popQrcode(){
		// Dismisses any popup already open, so that only one QR popup exists at a time.
		if (mPopWindow != null && mPopWindow.isShowing())
			mPopWindow.dismiss();
		View contentView = LayoutInflater.from(this).inflate(R.layout.popqrcode, null);
		// The popup is not focusable. A tap on its content view closes it.
		mPopWindow = new PopupWindow(contentView, window_width,window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		
		ImageView img_code=(ImageView)contentView.findViewById(R.id.popqrcode_img_code);
		TextView txt_info=(TextView)contentView.findViewById(R.id.popqrcode_txt_info);
		txt_info.setText("队员扫一扫可以加入");
		// Picasso shows the placeholder while the image loads; teamQRcode is null if the QR
		// request has not yet succeeded.
		Picasso.with(this).load(teamQRcode).placeholder(R.drawable.img_loading2).into(img_code);
		
		mPopWindow.showAtLocation((View) findViewById(R.id.teaminfo_root), Gravity.TOP,0, 0);
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing())
					mPopWindow.dismiss();
			}
		});
		
	}
	/**
	 * Handles GET_TEAMINFO by calling setView; other message codes are ignored.
	 */
	static class MyHandler extends Handler {
		private WeakReference<TeamInfoActivity> mOuter;

		public MyHandler(TeamInfoActivity activity) {
			mOuter = new WeakReference<TeamInfoActivity>(activity);
		}

	
		@Override
		public void handleMessage(Message msg) {
			// The activity is held only through a weak reference, so a queued message does not
			// keep a closed screen in memory; if it has been collected, the message is dropped.
			final TeamInfoActivity outer = mOuter.get();
			if (null != outer) {
				switch (msg.what) {
				case GET_TEAMINFO:
					outer.setView();
					break;
				default:
					break;
				}
			}
		};
	}
}
