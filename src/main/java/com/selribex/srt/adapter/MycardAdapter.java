/*
 * Shows a plain list of MyCard entries in item_mybag rows, each with an image loaded by Picasso, a
 * validity date and a status icon picked from the card's onoff id. Rows are recycled through a
 * ViewHolder stored in the view tag. The list is held by reference, so the count and items follow
 * whatever the caller puts in it.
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
import com.selribex.srt.model.MyCard;
import com.squareup.picasso.Picasso;

import java.util.List;

//展示我的卡卷Adapter
public class MycardAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MyCard> mlist;

    public MycardAdapter(Context context, List<MyCard> mlist) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id comes from the card's own id rather than its position.
        return mlist.get(i).getMycard_id();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // New rows inflate the layout and cache their child views in the holder; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_mybag, null);

            holder.img_mycard_icon=(ImageView)convertView.findViewById(R.id.img_mycard_icon);
            holder.tv_mycard_vdate=(TextView)convertView.findViewById(R.id.tv_mycard_vdate);
            holder.img_mycard_use=(ImageView)convertView.findViewById(R.id.img_mycard_use);
            holder.img_mycard_qrcode=(ImageView)convertView.findViewById(R.id.img_mycard_qrcode);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyCard minfo=mlist.get(position);
            Picasso.with(mContext).load("http://www.img-host.example/res/"+minfo.getMycard_url()).placeholder(R.drawable.img_mycardicon_default_three).into(holder.img_mycard_icon);
            // The validity date is shown after a fixed label prefix.
            holder.tv_mycard_vdate.setText("有效期："+minfo.getMycard_vdate());

            // Onoff id 1 selects the used image and 2 the unused one.
            if(minfo.getOnoff_id()==1){
                holder.img_mycard_use.setImageResource(R.drawable.img_mycard_used_three);
            }else if(minfo.getOnoff_id()==2){
                holder.img_mycard_use.setImageResource(R.drawable.img_mycard_unused);
            }

        return convertView;
    }

    /**
     * Holds the child views found once when a row is inflated.
     */
    public static class ViewHolder {
        ImageView img_mycard_icon;
        TextView tv_mycard_vdate;
        ImageView img_mycard_use;
        ImageView img_mycard_qrcode;
    }
}
