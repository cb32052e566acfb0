/*
 * Shows a list passed in the launching intent and returns the tapped item to the caller. The "tag"
 * extra picks the mode, which decides both the adapter used and the result code and extras sent
 * back. "title" labels the screen, and "list" supplies the items.
 */
package com.albeza.box.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.box.adapter.BankAdapter;
import com.albeza.box.adapter.CityAdapter;
import com.albeza.box.adapter.ProvinceAdapter;
import com.albeza.box.bean.BankInfo;
import com.albeza.box.bean.ProvinceModel;
import com.albeza.box.util.BaseCons;

import java.util.List;

public class SelectAddActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView listview;

	int type;

	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectadd);

		Bundle extras = getIntent().getExtras();

		// Mode 0 shows provinces, modes 1 and 2 show cities with the same adapter, and mode 3
		// shows banks; any other value leaves the list empty.
		type = extras.getInt("tag");

		title = findViewById(R.id.title);
		title.setText(extras.getString("title"));

		listview = findViewById(R.id.listview);

		if (type == 0) {
			ProvinceAdapter adapter = new ProvinceAdapter(this);
			listview.setAdapter(adapter);
			adapter.addAll((List) extras.getSerializable("list"));
		} else if (type == 1) {
			CityAdapter adapter = new CityAdapter(this);
			listview.setAdapter(adapter);
			adapter.addAll((List) extras.getSerializable("list"));
		} else if (type == 2) {
			CityAdapter adapter = new CityAdapter(this);
			listview.setAdapter(adapter);
			adapter.addAll((List) extras.getSerializable("list"));
		} else if (type == 3) {
			BankAdapter adapter = new BankAdapter(this);
			listview.setAdapter(adapter);
			adapter.addAll((List) extras.getSerializable("list"));
		}

		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();

		Object bean = parent.getItemAtPosition(position);

		// Mode 0 returns the province id and name, and mode 3 returns the bank's cnaps number and
		// name. Modes 1 and 2 return only the item's text and differ just in result code,
		// RESULTCODE_101 or RESULTCODE_102.
		if (type == 0) {
			ProvinceModel province = (ProvinceModel) bean;
			intent.putExtra("tag", province.getId());
			intent.putExtra("text", province.getName());
			setResult(BaseCons.RESULTCODE_100, intent);
		} else if (type == 1) {
			intent.putExtra("text", bean.toString());
			setResult(BaseCons.RESULTCODE_101, intent);
		} else if (type == 2) {
			intent.putExtra("text", bean.toString());
			setResult(BaseCons.RESULTCODE_102, intent);
		}else if (type == 3) {
			BankInfo bank = (BankInfo) bean;
			intent.putExtra("tag", bank.getCnaps_no());
			intent.putExtra("text", bank.getBank_name());
			setResult(BaseCons.RESULTCODE_103, intent);
		}
		// The screen closes after any tap; with an unknown mode no result is set, so the caller
		// receives the default cancelled result.
		finish();

	}

}
