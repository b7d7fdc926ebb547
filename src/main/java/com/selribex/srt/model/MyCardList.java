/*
 * Parses one page of cards: the counters "count", "page" and "curr", then each element of "data"
 * as a MyCard.
 */
package com.selribex.srt.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardList {
	    private int count;
	    private int page;
	    private int curr;
	    private List<MyCard> mList;

	public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public int getCurr() {
			return curr;
		}
		public void setCurr(int curr) {
			this.curr = curr;
		}
		public List<MyCard> getMyCard() {
			return mList;
		}
	/**
	 * mList is left null here, so getMyCard returns null for an instance built this way, unlike
	 * the String constructor, which starts with an empty list.
	 */
	public MyCardList() {

	}
	@SuppressWarnings("unchecked")
	public MyCardList(String result) {
		mList = new ArrayList();
		try {
			JSONObject mJsonObject = new JSONObject(result);
			count = mJsonObject.getInt("count");
			page = mJsonObject.getInt("page");
			curr = mJsonObject.getInt("curr");

			// "data" is fetched as text and parsed again into an array. If any counter key fails
			// first, the list stays empty.
			final JSONArray mArray = new JSONArray(mJsonObject.getString("data"));
			for (int i = 0; i < mArray.length(); i++) {
				String jsonInfo = mArray.getString(i);
				MyCard info = new MyCard(jsonInfo);
				mList.add(info);
			}
		} catch (JSONException e) {
			Log.e("", e.toString());
		}
	}

}
