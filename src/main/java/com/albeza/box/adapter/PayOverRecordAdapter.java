package com.albeza.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.PayRecord;
import com.albeza.box.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PayOverRecordAdapter extends ABBaseAdapter<PayRecord> {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//实例化格式化日期类进行对日期的格式化；
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM-dd");//实例化格式化日期类进行对日期的格式化；
	@SuppressLint("SimpleDateFormat")
	public PayOverRecordAdapter(Context context) {
		super(context);
	}

    @Override
    public int getLayoutId() {
        return R.layout.item_payoverrecord;
    }

    @Override
    public void convert(ABViewHolder holder, final PayRecord model) {
    	// If create_time fails to parse, time stays 0 and the row shows the epoch date.
    	long time=0;
		try {
			// Only the yyyy-MM-dd part is parsed, so the timestamp is local midnight of that day.
			time = dateFormat.parse(model.getCreate_time()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        holder.setText(R.id.tv_amount, "\uffe5" + model.getAmount());
        holder.setText(R.id.tv_status, model.getStatus());
        holder.setText(R.id.tv_extraction, "T" + model.getExtractionWay());
        holder.setText(R.id.tv_msg, model.getMsgDesc());
        
        // A relative day description and MM-dd share one text view, separated by three spaces.
        holder.setText(R.id.tv_time, TimeUtil.getDescriptionTimeFromTimestamp(time)+"   "+dateFormat1.format(new Date(time)));
    }
}
