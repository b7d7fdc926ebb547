/*
 * Binds an OrdersList to item_orders rows and turns taps into Handler messages for
 * OrderPageActivity instead of acting on them itself. getView recycles rows through a ViewHolder,
 * fills the order text, loads the goods image with Picasso, and on each bind attaches listeners
 * tied to that row's position. The name and icon share one listener that reads the position from
 * the view tag, while the delete and pay buttons get new anonymous listeners each time. Button
 * visibility depends on the order status id.
 */
package com.selribex.srt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.activity.OrderPageActivity;
import com.selribex.srt.model.Orders;
import com.selribex.srt.model.OrdersList;
import com.squareup.picasso.Picasso;

/**
 * Adapter for order rows. Clicks are not handled here but posted to the activity's handler. what
 * is HANDLER_DEL for delete, HANDLER_TOPAY for pay and HANDLER_INFO for a tap on the name or
 * icon, and obj carries the row position.
 */
@SuppressLint("InflateParams")
public class OrderAdapter extends BaseAdapter {

	/**
	 * Held by reference; positions sent to the handler index into this list's orders.
	 */
	private OrdersList mList;
	private Context mContext;
	/**
	 * Receives all click messages; the constructor only accepts the activity's MyHandler type.
	 */
	private Handler mHandler;
	private LayoutInflater inflater;

	public OrderAdapter(Context mContext, OrdersList list,
			OrderPageActivity.MyHandler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mList = list;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.getOrders().size();
	}

	@Override
	public Object getItem(int position) {
		return mList.getOrders().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the position itself, so ids shift when orders before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// New rows inflate and cache every child view; recycled rows reuse the holder in the tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_orders, null);
			mViewHolder.order_number = (TextView) convertView
					.findViewById(R.id.item_order_num_tv);
			mViewHolder.order_state = (TextView) convertView
					.findViewById(R.id.item_order_state_tv);			
			mViewHolder.order_icon = (ImageView) convertView
					.findViewById(R.id.item_order_icon_img);
			mViewHolder.order_name = (TextView) convertView
					.findViewById(R.id.item_order_name_tv);
			mViewHolder.order_amount = (TextView) convertView
					.findViewById(R.id.item_order_amount_tv);
			mViewHolder.order_total_price = (TextView) convertView
					.findViewById(R.id.item_order_total_price_tv);
			mViewHolder.order_time = (TextView) convertView
					.findViewById(R.id.item_order_time_tv);
			mViewHolder.delete_btn = (Button) convertView
					.findViewById(R.id.item_orders_delete_btn);
			mViewHolder.pay_button = (Button) convertView
					.findViewById(R.id.item_orders_pay_btn);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final Orders mOrders = mList.getOrders().get(position);
		mViewHolder.order_number.setText("订单号:\t"+mOrders.getOrders_cn());
		mViewHolder.order_state.setText(mOrders.getOrdersst_cn());
		mViewHolder.order_name.setText(mOrders.getGoods_cn());
		// The position is stored in the tag on every bind because a recycled view may still carry
		// an earlier row's position, which the shared listener would otherwise send.
		mViewHolder.order_name.setTag(position);
		mViewHolder.order_name.setOnClickListener(onClickListener);
		mViewHolder.order_amount.setText("数量:\t"+mOrders.getOrders_quantity()+"张");
		mViewHolder.order_time.setText("下单时间:\t"+mOrders.getOrders_cdate());
		mViewHolder.order_total_price.setText("￥"+mOrders.getOrders_account());
		Picasso.with(mContext).load(
				"http://www.img-host.example/res/" + mOrders.getGoods_url())
				.placeholder(R.drawable.img_mycardicon_default_three)
				.into(mViewHolder.order_icon);
		mViewHolder.order_icon.setTag(position);
		mViewHolder.order_icon.setOnClickListener(onClickListener);
		//防止ListView复用的时候状态错乱
		mViewHolder.delete_btn.setVisibility(View.VISIBLE);
		mViewHolder.pay_button.setVisibility(View.VISIBLE);
		// Status ids 2 and 3 hide both buttons; any other status keeps them visible after the
		// reset above.
		if(mOrders.getOrdersst_id()==2||mOrders.getOrdersst_id()==3){
			mViewHolder.delete_btn.setVisibility(View.GONE);
			mViewHolder.pay_button.setVisibility(View.GONE);
		}
		// A new listener captures the final position for this bind, replacing the one left by any
		// earlier row that used this view.
		mViewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = OrderPageActivity.HANDLER_DEL;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		});
		mViewHolder.pay_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = OrderPageActivity.HANDLER_TOPAY;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
	private static class ViewHolder {
		TextView order_number;
		TextView order_time;
		TextView order_state;
		ImageView order_icon;
		TextView order_name;
		TextView order_amount;
		TextView order_total_price;
		Button pay_button;
		Button delete_btn;
	}
	/**
	 * One listener shared by the name and icon views; it sends whatever Integer position the
	 * tapped view holds in its tag.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Message msg = mHandler.obtainMessage();
			msg.what = OrderPageActivity.HANDLER_INFO;
			msg.obj = v.getTag();
			mHandler.sendMessage(msg);
		}
	};
}
