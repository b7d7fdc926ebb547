/*
 * Turns JSON text whose top level is a plain array, not a paged object, into History entries in
 * array order. The no-argument constructor leaves the list null, so getHistoryList then returns
 * null.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryList {

	private List<History> mList;

	public List<History> getHistoryList() {
		return mList;
	}

	public HistoryList() {
	}

	public HistoryList(String result) {
		mList = new ArrayList<History>();
		try {
			JSONArray mArray = new JSONArray(result);
			for (int i = 0; i < mArray.length(); i++) {
				String mJson = mArray.getString(i);
				History mHistory = new History(mJson);
				mList.add(mHistory);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
