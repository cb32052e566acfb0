package com.albeza.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.IRecord;
import com.albeza.box.bean.SHRecord;
import com.albeza.box.util.CardTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 商户记录适配器
 */
@SuppressLint("SimpleDateFormat")
public class SHRecordAdapter extends ABBaseAdapter<IRecord> {
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//实例化格式化日期类进行对日期的格式化；
	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");//实例化格式化日期类进行对日期的格式化；
	Context context;
	@SuppressLint("SimpleDateFormat")
	public SHRecordAdapter(Context context) {
		super(context);
		this.context = context;
	}

    @Override
    public int getLayoutId() {
        return R.layout.tui_tv_item;
    }

    @Override
    public void convert(ABViewHolder holder, final IRecord mModel) {
    	// Every item must be an SHRecord, or the cast throws ClassCastException.
    	SHRecord model = (SHRecord) mModel;
    	// If create_time fails to parse, time stays 0 and tv_time shows the epoch date.
    	long time=0;
    	try {
    		time = dateFormat.parse(model.getCreate_time()).getTime();
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
        // The merchant mobile number is shown masked by CardTools.
        holder.setText(R.id.tv_content, CardTools.hidePhoneNumWithStar(model.getMobile()));
        holder.setText(R.id.tv_state, model.getStatus());
        // 正常 is drawn in the title bar colour. 审核失败, 冻结 and 商户关闭 are drawn in hongse. Any other
        // status gets the layout's colour (anhei), also on a recycled row.
        if("正常".equals(model.getStatus())){
        	TextView v = (TextView) holder.getView(R.id.tv_state);
        	v.setTextColor(context.getResources().getColor(R.color.titlebar_bg_color));
        }else if("审核失败".equals(model.getStatus())||"冻结".equals(model.getStatus())||"商户关闭".equals(model.getStatus())){
        	TextView v = (TextView) holder.getView(R.id.tv_state);
        	v.setTextColor(context.getResources().getColor(R.color.hongse));
        }else{
        	TextView v = (TextView) holder.getView(R.id.tv_state);
        	v.setTextColor(context.getResources().getColor(R.color.anhei));
        }
        // Only the date is shown, because both formats use yyyy-MM-dd.
        holder.setText(R.id.tv_time, dateFormat1.format(new Date(time)));
    }
}
