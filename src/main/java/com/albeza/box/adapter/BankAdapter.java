package com.albeza.box.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.BankInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：银行列表适配器
 */
public class BankAdapter extends ABBaseAdapter<BankInfo> implements Filterable{
	/**
	 * Master copy of every bank that the filter searches. Only setAllList fills it, and each call
	 * appends, so the filter never shrinks it.
	 */
	List<BankInfo> alllist = new ArrayList<>();

	public BankAdapter(Context context) {
		super(context);
	}
	
	public void setAllList(List<BankInfo> list){
		alllist.addAll(list);
	}
	
	@Override
    public int getLayoutId() {
        return R.layout.item_city;
    }

    @Override
    public void convert(ABViewHolder holder, final BankInfo model) {
        holder.setText(R.id.tv_city, model.getBank_name());
    }

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				List<BankInfo> c_list = new ArrayList<BankInfo>();
				// A null or empty constraint restores the full list.
				if(TextUtils.isEmpty(constraint)){
					c_list.addAll(alllist);  //filter为空或者为""，添加进自己定义的存储filter对象的列表中
				}else{
					for(BankInfo p : alllist){
						String filterType = p.getBank_name();
						if(filterType.contains(constraint.toString())){
							c_list.add(p);
						}
					}
				}
				filterResults.values = c_list;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces only the displayed list. alllist stays intact for the next search.
				setList(((List<BankInfo>)results.values));
				notifyDataSetChanged();
				
			}
			
		};
		return filter;
	}
}
