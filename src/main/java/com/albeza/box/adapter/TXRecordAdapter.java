/*
 * Binds IRecord items, cast to TXRecord, into tui_tv_tx_item rows. Each row shows the amount after
 * a currency sign, the status text coloured by its value, an optional fee line and the creation
 * time. The base adapter takes the layout id from getLayoutId and calls convert once per row with
 * a view holder.
 */
package com.albeza.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.IRecord;
import com.albeza.box.bean.TXRecord;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class TXRecordAdapter extends ABBaseAdapter<IRecord> {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Kept so that convert can resolve colour resources.
	 */
	Context context;
	
	@SuppressLint("SimpleDateFormat")
	public TXRecordAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.tui_tv_tx_item;
	}

	@Override
	public void convert(ABViewHolder holder, final IRecord iModel) {
		// Every item must be a TXRecord, because any other IRecord makes this cast throw
		// ClassCastException.
		final TXRecord model=(TXRecord)iModel;
		holder.setText(R.id.tv_content,"￥"+ model.getAmount());
		holder.setText(R.id.tv_state, model.getStatus());
		// Success statuses get titlebar_bg_color and a fee line; failure statuses get hongse. Any
		// other status gets the layout's default colour (anhei). A recycled row loses its old fee
		// line and colour.
		holder.setText(R.id.tv_state_msg, "");
		// The literal is on the left of each comparison, so a null status falls through to the
		// default colour instead of throwing.
		if("到账成功".equals(model.getStatus())||"审批通过".equals(model.getStatus())){
			TextView v=(TextView)holder.getView(R.id.tv_state);
			v.setTextColor(context.getResources().getColor(R.color.titlebar_bg_color)); 
			holder.setText(R.id.tv_state_msg, "手续费:"+model.getCashFee());
		}else if("到账失败".equals(model.getStatus())||"审批不通过".equals(model.getStatus())){
			TextView v=(TextView)holder.getView(R.id.tv_state);
			v.setTextColor(context.getResources().getColor(R.color.hongse)); 
		}else{
			TextView v=(TextView)holder.getView(R.id.tv_state);
			v.setTextColor(context.getResources().getColor(R.color.anhei));
		}
		holder.setText(R.id.tv_time, model.getCreate_time());
	}
}
