package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointList {
	private List<Point> listPoint = new ArrayList<Point>();
	public int code; // 返回码
	public int count; // 记录数
	public int allpage; // 总页数

    public List<Point> getPoint() {
        return listPoint;
    }

    public void setPoint(List<Point> listPoint) {
        this.listPoint = listPoint;
    }

    // 构造函数，解析列表数据
	public PointList(String content) {
		try {
			JSONObject json = new JSONObject(content);
			// Only Code 1 leads to parsing "Msg" as an array; any other value leaves the list empty.
			this.code = json.getInt("Code");
			if(code == 1){
				JSONArray jarry = json.getJSONArray("Msg");
				for (int i = 0; i < jarry.length(); i++) {
					String jinfo = jarry.getString(i);
					Point info = new Point(jinfo);
					listPoint.add(info);
				}
				
			}
		} catch (Exception ex) {
			ex.toString();
		}
	}

}
