package com.albeza.box.adapter;

import android.content.Context;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.ProvinceModel;

/**
 * 省、市Adapter
 *
 */
public class ProvinceAdapter extends ABBaseAdapter<ProvinceModel> {

	public ProvinceAdapter(Context context) {
		super(context);
	}

	@Override
    public int getLayoutId() {
        return R.layout.item_city;
    }

    /**
     * Only the name is shown, in the same item_city row as the city and bank lists.
     */
    @Override
    public void convert(ABViewHolder holder, final ProvinceModel model) {
        holder.setText(R.id.tv_city, model.getName());
    }
}
