package com.albeza.box.adapter;

import android.content.Context;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;

/**
 * Each String is shown unchanged in the shared item_city row.
 */
public class CityAdapter extends ABBaseAdapter<String> {

	public CityAdapter(Context context) {
		super(context);
	}

	@Override
    public int getLayoutId() {
        return R.layout.item_city;
    }

    @Override
    public void convert(ABViewHolder holder, final String model) {
        holder.setText(R.id.tv_city, model);
    }
}
