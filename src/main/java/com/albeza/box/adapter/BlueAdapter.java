package com.albeza.box.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.albeza.box.app.R;

public class BlueAdapter extends ABBaseAdapter<BluetoothDevice> {

	public BlueAdapter(Context context) {
		super(context);
	}

	@Override
    public int getLayoutId() {
        return R.layout.bluetooth_device_list_item_dialog;
    }

    /**
     * Swaps a known model prefix in the device name for the app_old_name string plus a suffix.
     */
    @Override
    public void convert(ABViewHolder holder, final BluetoothDevice model) {
    	String tempBluename = model.getName();
    	// A device whose name can't be read (getName gives null) is shown by its address.
    	if (tempBluename == null) {
    		tempBluename = model.getAddress();
    	}
		// Only the first matching branch applies. The first three use startsWith and the rest use
		// contains. String.replace changes every occurrence, so "TY63250xx" becomes app_old_name +
		// "T" + "xx".
		if (tempBluename.startsWith("M188")) {
			tempBluename = tempBluename.replace("M188", mContext.getResources().getString(R.string.app_old_name));
		}else if (tempBluename.startsWith("TY63250")) {
			tempBluename = tempBluename.replace("TY63250", mContext.getResources().getString(R.string.app_old_name)+"T");
		}else if (tempBluename.startsWith("TY633")) {
			tempBluename = tempBluename.replace("TY633", mContext.getResources().getString(R.string.app_old_name)+"T-NFC");
		}else if (tempBluename.contains("ME15")) {
			tempBluename = tempBluename.replace("ME15", mContext.getResources().getString(R.string.app_old_name)+"X");
		}else if (tempBluename.contains("P27")){
			tempBluename = tempBluename.replace("P27", mContext.getResources().getString(R.string.app_old_name)+"D");
		}else if (tempBluename.contains("M198")) {
			tempBluename = tempBluename.replace("M198", mContext.getResources().getString(R.string.app_old_name)+"B");
		}
        holder.setText(android.R.id.text1, tempBluename);
    }
}
