package com.albeza.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.FRRecord;
import com.albeza.box.bean.IRecord;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class FRRecordAdapter extends ABBaseAdapter<IRecord> {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//实例化格式化日期类进行对日期的格式化；
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//实例化格式化日期类进行对日期的格式化；
	Context context;
	@SuppressLint("SimpleDateFormat")
	public FRRecordAdapter(Context context) {
		super(context);
		this.context = context;
	}

    @Override
    public int getLayoutId() {
        return R.layout.tui_tv_item;
    }

    @Override
    public void convert(ABViewHolder holder, final IRecord iModel) {
    	FRRecord model = (FRRecord) iModel;
        holder.setText(R.id.tv_content, "\uffe5" + model.getAmount());
        holder.setText(R.id.tv_state, model.getStatus());
        TextView v = (TextView) holder.getView(R.id.tv_state);
        // The colour is set on every bind, whatever the status.
        v.setTextColor(context.getResources().getColor(R.color.titlebar_bg_color));
        holder.setText(R.id.tv_time, model.getCreate_time());
    }
}
