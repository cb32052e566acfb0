/*
 * Exposes a list of strings through adapter-style calls, each view being a freshly inflated row
 * that shows the string at its position.
 */
package com.albeza.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeza.box.app.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollAdapter {

	private List<String> list = new ArrayList<String>();

	private LayoutInflater mInflater;

	/**
	 * Keeps the caller's list reference, so later edits to that list change what the adapter
	 * reports.
	 */
	public ScrollAdapter(Context context, List<String> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public String getItem(int position) {
		return list.get(position);
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row, and convertView is never reused.
		View view = mInflater.inflate(R.layout.item_scrollview, parent, false);

		TextView mText = view.findViewById(R.id.textview);
		mText.setText(getItem(position));

		return view;
	}

}
