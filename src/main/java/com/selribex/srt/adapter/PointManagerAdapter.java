/*
 * Feeds a list view with one row per entry of a PointList, showing each entry's name and its power
 * value with a percent sign. Rows are recycled, and each row keeps a view holder in its tag so its
 * two text views are looked up only when the row is first inflated.
 */
package com.selribex.srt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Point;
import com.selribex.srt.model.PointList;

public class PointManagerAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Count and rows are read from this object on every call rather than copied when the adapter
	 * is built.
	 */
	private PointList managerPoints;
	
	public PointManagerAdapter(Context context, PointList mlist) {
		managerPoints = mlist;
		inflater = LayoutInflater.from(context); 
	}
	
	@Override
	public int getCount() {
		return managerPoints.getPoint().size();
	}

	@Override
	public Object getItem(int position) {
		return managerPoints.getPoint().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated with no parent, its two text views are cached in a holder, and the
	 * holder is stored as the row's tag. A recycled row just reads that tag back. A power of 80 is
	 * shown as "80%".
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		
		if (convertView == null) {
			mViewHolder=new ViewHolder();
		    convertView = inflater.inflate(R.layout.item_point, null);
		    mViewHolder.tv_item_pointcn=(TextView)convertView.findViewById(R.id.item_point_txt_cn);
		    mViewHolder.tv_item_point_power=(TextView)convertView.findViewById(R.id.item_point_txt_power);
		    convertView.setTag(mViewHolder);
		} else { 
			mViewHolder = (ViewHolder)convertView.getTag();  
		}
		
		Point mPoint = managerPoints.getPoint().get(position);
		mViewHolder.tv_item_pointcn.setText(mPoint.getPoint_cn());
		mViewHolder.tv_item_point_power.setText(mPoint.getPoint_power()+"%");
		
		return convertView;
	}
	
	private static class ViewHolder{
	    TextView tv_item_pointcn;
		TextView tv_item_point_power;
	}

}
