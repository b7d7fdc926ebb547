/*
 * Binds an OrdersinfoList to item_ordertinfo rows, one per ticket, showing the ticket number, the
 * list-level goods name and price, and a QR image loaded with Picasso. getView first resets the
 * action button to its default look, then sets its label, enabled state and style by the ticket's
 * status id. Taps on the QR image or the button are not handled here but posted as messages to the
 * given Handler.
 */
package com.selribex.srt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.activity.OrderInfoActivity;
import com.selribex.srt.model.Ordersinfo;
import com.selribex.srt.model.OrdersinfoList;
import com.squareup.picasso.Picasso;

public class OrderInfoAdapter extends BaseAdapter {

	private OrdersinfoList mList;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater inflater;

	public OrderInfoAdapter(Context mContext, OrdersinfoList list,
							Handler mHandler) {
		this.mList = list;
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.getOrdersinfo().size();
	}

	@Override
	public Object getItem(int position) {
		return mList.getOrdersinfo().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the position.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_ordertinfo, null);
			mViewHolder.ticket_num_tv=(TextView)convertView.findViewById(R.id.item_ticketinfo_num_tv2);
			mViewHolder.ticket_name_tv = (TextView) convertView
					.findViewById(R.id.item_ticketinfo_name_tv2);
			mViewHolder.ticket_price_tv=(TextView)convertView.findViewById(R.id.item_ticketinfo_price_tv);
			mViewHolder.ticket_url_img=(ImageView)convertView.findViewById(R.id.item_ticketinfo_img);
			mViewHolder.delete_btn = (Button) convertView
					.findViewById(R.id.item_ticketinfo_delete_btn);
			// The button's background from the layout is saved once per inflated row, so later
			// binds can restore it after status 1 has replaced it.
			mViewHolder.delete_bg = mViewHolder.delete_btn.getBackground();
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		final Ordersinfo mOrdersinfo=mList.getOrdersinfo().get(position);
		mViewHolder.ticket_num_tv.setText(mOrdersinfo.getOrdersinfo_cn());
		// Name and price come from fields on the list itself, so every row shows the same goods.
		mViewHolder.ticket_name_tv.setText(mList.goods_cn);
		mViewHolder.ticket_price_tv.setText("￥"+mList.goods_price);
        // The QR code value is loaded as the full image location, with no base path added.
        Picasso.with(mContext).load(mOrdersinfo.getQrcode()).placeholder(R.drawable.default_img).into(mViewHolder.ticket_url_img);
		//复用的按钮可能已被禁用，或带着状态1的背景和文字颜色
		mViewHolder.delete_btn.setEnabled(true);
		mViewHolder.delete_btn.setBackground(mViewHolder.delete_bg);
		mViewHolder.delete_btn.setTextColor(ContextCompat.getColor(mContext, R.color.C666));
		// Statuses 2, 3 and 4 disable the button, status 1 keeps it enabled and styles it with the
		// pay background and white text, and status 5 keeps the default look with a delete label.
		switch (mOrdersinfo.getOrdersinfost_id()) {
		case 1:
			mViewHolder.delete_btn.setText("使用");
			mViewHolder.delete_btn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			mViewHolder.delete_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.item_orders_pay_btn_bg));
			break;
		case 2:
			mViewHolder.delete_btn.setText("可使用");
			mViewHolder.delete_btn.setEnabled(false);
			break;
		case 3:
			mViewHolder.delete_btn.setText("已使用");
			mViewHolder.delete_btn.setEnabled(false);
			break;
		case 4:
			mViewHolder.delete_btn.setText("已过期");
			mViewHolder.delete_btn.setEnabled(false);
			break;
		case 5:
			mViewHolder.delete_btn.setText("删除");
			mViewHolder.delete_btn.setTextColor(ContextCompat.getColor(mContext, R.color.C666));
			break;
		default:
			break;
		}

		// An image tap sends HANDER_QRCODE and a button tap HANDER_BTN, both with the row position.
		mViewHolder.ticket_url_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = OrderInfoActivity.HANDER_QRCODE;
				msg.obj = position;
				mHandler.sendMessage(msg);

			}
		});
		// A disabled button dispatches no clicks, so only statuses 1, 5 and unlisted ids can send
		// HANDER_BTN.
		mViewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = OrderInfoActivity.HANDER_BTN;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views plus the saved default button background.
	 */
	private static class ViewHolder {
		TextView ticket_num_tv;
		TextView ticket_name_tv;
		TextView ticket_price_tv;
		ImageView ticket_url_img;
		Button delete_btn;
		Drawable delete_bg;
	}
}
