/*
 * Shows plain strings in item_city rows, and convert puts each string into the tv_city text view
 * through the shared base adapter.
 */
package com.albeza.box.adapter;

import android.content.Context;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;

public class TypeAdapter extends ABBaseAdapter<String> {
	
	public TypeAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_city;
	}

	@Override
	public void convert(ABViewHolder holder, String model) {
		holder.setText(R.id.tv_city, model);
	}
}
