package com.albeza.box.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;
import com.albeza.box.bean.QuickCardModel;
import com.albeza.box.util.AllUtill;

/**
 * 描述：银行卡列表适配器
 */
public class BankCardAdapter extends ABBaseAdapter<QuickCardModel> {

	public BankCardAdapter(Context context) {
		super(context);
	}

	@Override
    public int getLayoutId() {
        return R.layout.item_bankcar;
    }

    @Override
    public void convert(ABViewHolder holder, final QuickCardModel model) {
    	// Each row's background is chosen from the bank name.
    	LinearLayout card_layout_main = (LinearLayout) holder.getView(R.id.card_layout_main);
    	card_layout_main.setBackgroundResource(getBanklayoutBg(model.getBank_name()));
        holder.setText(R.id.tv_bank_name, model.getBank_name());
        holder.setText(R.id.tv_bank_type, model.getCard_type());
        // The account number goes through AllUtill.getBankCardHide before display, not shown raw.
        holder.setText(R.id.tv_bank_id, AllUtill.getBankCardHide(model.getAccount_no()));
    }
    
    /**
     * Picks a card background by keyword. The first keyword found in the name wins, so the order
     * matters. The broad "中国" is tested near the end, so a name such as 中国工商银行 gets its icon from
     * the earlier "工商" check. With no keyword it returns the layout's own background
     * (icon_bank_zgyh). bankName must not be null.
     */
    private int getBanklayoutBg(String bankName){
    	int icon = R.drawable.icon_bank_zgyh;
    	if (bankName.contains("北京")) {
    		icon = R.drawable.icon_bank_bjyh;
		}else if (bankName.contains("渤海")) {
			icon = R.drawable.icon_bank_bhyh;
		}else if (bankName.contains("东莞")) {
			icon = R.drawable.icon_bank_dwyh;
		}else if (bankName.contains("工商")) {
			icon =  R.drawable.icon_bank_gsyh;
		}else if (bankName.contains("光大")) {
			icon =  R.drawable.icon_bank_gdyh;
		}else if (bankName.contains("广发")) {
			icon =  R.drawable.icon_bank_gfyh;
		}else if (bankName.contains("广州")) {
			icon =  R.drawable.icon_bank_gzyh;
		}else if (bankName.contains("华夏")) {
			icon =  R.drawable.icon_bank_hxyh;
		}else if (bankName.contains("建设")) {
			icon = R.drawable.icon_bank_jsyh;
		}else if (bankName.contains("江苏")) {
			icon = R.drawable.icon_bank_jsyh1;
		}else if (bankName.contains("交通")) {
			icon = R.drawable.icon_bank_jtyh;
		}else if (bankName.contains("民生")) {
			icon = R.drawable.icon_bank_msyh;
		}else if (bankName.contains("宁波")) {
			icon = R.drawable.icon_bank_nbyh;
		}else if (bankName.contains("农业")) {
			icon = R.drawable.icon_bank_nyyh;
		}else if (bankName.contains("平安")) {
			icon = R.drawable.icon_bank_payh;
		}else if (bankName.contains("浦发")) {
			icon = R.drawable.icon_bank_pfyh;
		}else if (bankName.contains("上海")) {
			icon = R.drawable.icon_bank_shyh;
		}else if (bankName.contains("农村发展")) {
			icon = R.drawable.icon_bank_ncfzyh;
		}else if (bankName.contains("兴业")) {
			icon = R.drawable.icon_bank_xyyh;
		}else if (bankName.contains("邮政")) {
			icon = R.drawable.icon_bank_yzcc;
		}else if (bankName.contains("招商")) {
			icon = R.drawable.icon_bank_zsyh;
		}else if (bankName.contains("浙商")) {
			icon = R.drawable.icon_bank_zsyh2;
		}else if (bankName.contains("中国")) {
			icon = R.drawable.icon_bank_zgyh;
		}else if (bankName.contains("中信")) {
			icon = R.drawable.icon_bank_zxyh;
		}
			
    	return icon;
    }
}
