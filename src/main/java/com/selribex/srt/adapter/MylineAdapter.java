/*
 * Lists Myline entries from a MylineList in item_myline rows, each showing the line name and a
 * status image chosen from the entry's status id. Rows are recycled through a ViewHolder kept in
 * the view tag, so each bind rewrites the name shown earlier in that row.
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
import com.selribex.srt.model.Myline;
import com.selribex.srt.model.MylineList;

public class MylineAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private MylineList mlist;

    public MylineAdapter(Context context, MylineList mlist) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist.getMyline().size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.getMyline().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id is the myline id.
        return mlist.getMyline().get(i).getMyline_id();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // Inflate and cache child views only for a new row; recycled rows read the holder from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_myline, null);
            holder.item_myline_img = (ImageView)convertView.findViewById(R.id.item_myline_img);
            holder.item_myline_txt = (TextView)convertView.findViewById(R.id.item_myline_txt);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Myline info=mlist.getMyline().get(position);
        holder.item_myline_txt.setText(info.getLine_cn());
        // The status id is cast to int before comparison; ids 1 to 5 map in order to the
        // notstarted, gameing, completed, forced_end and timeout_end drawables.
        int st= (int) info.getMylinest_id();
        if(st==1){
            holder.item_myline_img.setImageResource(R.drawable.notstarted_img);
        }else if(st==2){
            holder.item_myline_img.setImageResource(R.drawable.gameing_img);
        }else if(st==3){
            holder.item_myline_img.setImageResource(R.drawable.completed_img);
        }else if(st==4){
            holder.item_myline_img.setImageResource(R.drawable.forced_end_img);
        }else if(st==5){
            holder.item_myline_img.setImageResource(R.drawable.timeout_end_img);
        }
        return convertView;
    }

    /**
     * Caches the status image and name views per inflated row.
     */
    public static class ViewHolder {
        ImageView item_myline_img;
        TextView item_myline_txt;
    }
}
