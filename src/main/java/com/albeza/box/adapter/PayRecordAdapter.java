package com.albeza.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.PayRecord;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PayRecordAdapter extends ABBaseAdapter<PayRecord> {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//实例化格式化日期类进行对日期的格式化；
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM-dd");//实例化格式化日期类进行对日期的格式化；
	@SuppressLint("SimpleDateFormat")
	public PayRecordAdapter(Context context) {
		super(context);
	}

    @Override
    public int getLayoutId() {
        return R.layout.item_payrecord;
    }

    @Override
    public void convert(ABViewHolder holder, final PayRecord model) {
    	// If create_time fails to parse, time stays 0 and the epoch is shown. Only the date part
    	// is parsed.
    	long time=0;
		try {
			time = dateFormat.parse(model.getCreate_time()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        holder.setText(R.id.tv_amount, "\uffe5" + model.getAmount());
        holder.setText(R.id.tv_status, model.getStatus());
        holder.setText(R.id.tv_day, TimeUtil.getDescriptionTimeFromTimestamp(time));
        holder.setText(R.id.tv_time, dateFormat1.format(new Date(time)));
        // Keeps the last four characters of the account number. getAccountNo() must be at least
        // four long, or substring throws.
        String card = model.getAccountNo().substring(model.getAccountNo().length()-4, model.getAccountNo().length());
        holder.setText(R.id.tv_card, String.format(mContext.getString(R.string.card_no_wh),card));
        // fastPay rows hide the settlement label with INVISIBLE, which keeps its space in the
        // layout. Other rows show "T" plus the extraction way, also on a recycled fastPay row.
        if ("fastPay".equals(model.getPayWay())) {
        	holder.getView(R.id.tv_extraction).setVisibility(View.INVISIBLE);
		}else {
        	holder.getView(R.id.tv_extraction).setVisibility(View.VISIBLE);
        	holder.setText(R.id.tv_extraction, "T" + model.getExtractionWay());
		}
        // The row icon comes from the bank name through CardTools.
        holder.setImageResource(R.id.iv_head, CardTools.getBankIconId(model.getBank_name()));
    }
}
