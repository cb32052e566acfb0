/*
 * Shows a fixed list of six product categories, hands the tapped one back to the calling screen
 * and closes. initWidget fills the list once, and eventOnClick attaches the tap listener.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.adapter.TypeAdapter;
import com.albeza.box.util.BaseCons;

import java.util.Arrays;

/**
 * 选择支付产品类型：点选一项后以结果码 100 返回，"text" 为所选类型
 */
public class SelectTypeActivity extends ABBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The order here is the order shown, and the caller gets back the entry text itself, not its
     * index.
     */
    private static final String[] TYPES = {"日用百货", "餐饮美食", "服装鞋帽", "数码家电", "休闲娱乐", "其他商品"};

    ListView listview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selecttype;
    }

    @Override
    protected void initWidget() {
        listview = getViewById(R.id.listview);
        TypeAdapter adapter = new TypeAdapter(mContext);
        listview.setAdapter(adapter);
        adapter.addAll(Arrays.asList(TYPES));
    }

    @Override
    protected void eventOnClick() {
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("text", (String) parent.getItemAtPosition(position));
        setResult(BaseCons.RESULTCODE_100, intent);
        finish();
    }
}
