/*
 * Binds a LineList to rows built from item_line, one row per line entry. getView reuses rows
 * through a ViewHolder in the view tag, marks the row at the selected index with a different
 * background, and colors the type label, flag strip and right-side background by the line's type
 * id. Calling setSelectitem stores the index and triggers a redraw, so the highlight moves on the
 * next bind of each visible row.
 */
package com.selribex.srt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Line;
import com.selribex.srt.model.LineList;

public class LineListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private LineList mlist;

    public LineListAdapter(Context context, LineList mlist) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mlist = mlist;
    }

    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelectitem is called.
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
        return mlist.getLine().size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.getLine().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id is the line id, not the position.
        return mlist.getLine().get(i).getLine_id();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // Inflate and look up child views only when no recycled row is given; otherwise reuse the
        // holder cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_line, null);
            holder.item_line_txt = (TextView)convertView.findViewById(R.id.item_line_txt);
            holder.item_line_type = (TextView)convertView.findViewById(R.id.item_line_type);
            holder.item_line_ly = (LinearLayout)convertView.findViewById(R.id.item_line_ly);
            holder.item_line_ly_falg = (LinearLayout)convertView.findViewById(R.id.item_line_ly_falg);
            holder.item_line_ly_right = (LinearLayout)convertView.findViewById(R.id.item_line_ly_right);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Line info=mlist.getLine().get(position);

            holder.item_line_txt.setText(info.getLine_cn());
            holder.item_line_type.setText(info.getLinetype());
            // The default background is set first on every bind so a recycled row that was
            // highlighted loses it; only the row whose position equals selectitem then gets the
            // active background.
            holder.item_line_ly.setBackgroundResource(R.drawable.line_bg);
            if(position==selectitem){
                holder.item_line_ly.setBackgroundResource(R.drawable.line_bg_ac);
            }
        // Type ids 1 and 2 each have their own color and right-side drawable, and any other id,
        // including 0 or negative values, falls to the third style. Every branch sets all three
        // widgets, so a recycled row never keeps another type's colors.
        if(info.getLinetype_id()==1){
            holder.item_line_type.setTextColor(ContextCompat.getColor(mContext,R.color.dfcolor));
            holder.item_line_ly_falg.setBackgroundColor(ContextCompat.getColor(mContext,R.color.dfcolor));
            holder.item_line_ly_right.setBackground(ContextCompat.getDrawable(mContext,R.drawable.line_bg_r));
        }else if(info.getLinetype_id()==2){
            holder.item_line_type.setTextColor(ContextCompat.getColor(mContext,R.color.C20caba));
            holder.item_line_ly_falg.setBackgroundColor(ContextCompat.getColor(mContext,R.color.C20caba));
            holder.item_line_ly_right.setBackground(ContextCompat.getDrawable(mContext,R.drawable.line_bg_r2));
        }else{
            holder.item_line_type.setTextColor(ContextCompat.getColor(mContext,R.color.Cf5b508));
            holder.item_line_ly_falg.setBackgroundColor(ContextCompat.getColor(mContext,R.color.Cf5b508));
            holder.item_line_ly_right.setBackground(ContextCompat.getDrawable(mContext,R.drawable.line_bg_r3));
        }

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row.
     */
    public static class ViewHolder {
        TextView item_line_txt;
        TextView item_line_type;
        LinearLayout item_line_ly;
        LinearLayout item_line_ly_falg;
        LinearLayout item_line_ly_right;
    }
}
