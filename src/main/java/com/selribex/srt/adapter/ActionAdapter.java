/*
 * Binds a GoodsList to list rows built from item_action, one row per goods entry in the list's
 * order. getView reuses row views through a ViewHolder kept in the view tag, then shows or hides
 * the time and price widgets per item and loads the item's image with Picasso. The list is held by
 * reference, so callers that change its contents must call notifyDataSetChanged for the rows to
 * update.
 */
package com.selribex.srt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Goods;
import com.selribex.srt.model.GoodsList;
import com.squareup.picasso.Picasso;

public class ActionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private GoodsList mlist;

    public ActionAdapter(Context context, GoodsList mlist) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mlist = mlist;
    }

    /**
     * Selected row index, starting at -1 so that no position matches; setSelectitem stores a new
     * index and asks the list to redraw.
     */
    private int selectitem=-1;
    public void setSelectitem(int selectitem) {
        this.selectitem = selectitem;
        notifyDataSetChanged();
    }
    public int getSelectitem(){
        return selectitem;
    }

    @Override
    public int getCount() {
        return mlist.getGoods().size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.getGoods().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the goods id rather than the position as the row id.
        return mlist.getGoods().get(i).getGoods_id();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // child views are looked up once and cached in a holder stored as the view's tag; recycled
        // rows read the holder back instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_action, null);
            holder.item_action_img_icon = (ImageView)convertView.findViewById(R.id.item_action_img_icon);
            holder.item_action_img_time = (ImageView)convertView.findViewById(R.id.item_action_img_time);
            holder.item_action_txt_title = (TextView)convertView.findViewById(R.id.item_action_txt_title);
            holder.item_action_txt_address = (TextView)convertView.findViewById(R.id.item_action_txt_address);
            holder.item_action_txt_time = (TextView)convertView.findViewById(R.id.item_action_txt_time);
            holder.item_action_txt_price = (TextView)convertView.findViewById(R.id.item_action_txt_price);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Goods info=mlist.getGoods().get(position);
        // Both branches set visibility explicitly because a recycled row may still carry the state
        // of a different item.
        if(info.getGoodstype_id()==1){//类型1隐藏时间图标
            holder.item_action_img_time.setVisibility(View.GONE);
            holder.item_action_txt_time.setVisibility(View.GONE);
        }else{
            holder.item_action_img_time.setVisibility(View.VISIBLE);
            holder.item_action_txt_time.setVisibility(View.VISIBLE);
        }
        // Price shows only when the status id is 1 and the price is positive; for example, status
        // 1 with price 0 hides it, and so does status 2 with price 10.
        if(info.getGoodstatus_id()==1&&info.getGoods_price()>0){
            holder.item_action_txt_price.setVisibility(View.VISIBLE);
        }else{
            holder.item_action_txt_price.setVisibility(View.GONE);
        }
        holder.item_action_txt_title.setText(info.getGoods_cn());
        holder.item_action_txt_time.setText(info.getGoods_time());
        holder.item_action_txt_address.setText(info.getGoods_address());
        holder.item_action_txt_price.setText("￥"+info.getGoods_price());
        // The placeholder image stays until Picasso finishes loading the image from a fixed base
        // path plus the item's url fragment.
        Picasso.with(mContext).load("http://www.img-host.example/res/"+info.getGoods_url()).placeholder(R.drawable.img_mycardicon_default_three).into(holder.item_action_img_icon);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        ImageView item_action_img_icon;
        ImageView item_action_img_time;
        TextView item_action_txt_title;
        TextView item_action_txt_address;
        TextView item_action_txt_time;
        TextView item_action_txt_price;
    }
}
