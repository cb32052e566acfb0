/*
 * A dialog anchored at the bottom and sized to the full width wraps a PickerView filled with the
 * given strings, and reports the choice through SelectTypeListener. The picker's callback keeps
 * the latest string and index in strResult and intResult. The sure button passes those to
 * onSelect, and the add-card view calls addCard. A click on any of the three views dismisses the
 * dialog. The listener is read only at click time, so set_listener may be called before or after
 * show.
 */
package com.albeza.box.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.albeza.box.app.R;

import java.util.ArrayList;

/**
 * 带有滑轮的对话框
 *
 */
public class WheelDialog extends Dialog implements View.OnClickListener {
    private PickerView mPickerView;
    private TextView btnSure, btnCancel;
    ArrayList<String> list;
    private TextView tv_addCard;

    public WheelDialog(Context context, ArrayList<String> list) {
        super(context, R.style.dialog_custom_buttom_enter_style);
        // The list is kept here and handed to the picker only in onCreate, when the dialog is
        // first shown.
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_dialog);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // 显示在底部
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        // 以下代码达到Dialog宽度全屏
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Multiplying by 1.0 keeps the full screen width.
        lp.width = (int) (width * 1.0);
        getWindow().setAttributes(lp);

        mPickerView = findViewById(R.id.mPickerView);
        btnSure = findViewById(R.id.btnSure);
        btnCancel = findViewById(R.id.btnCancel);
        tv_addCard = findViewById(R.id.tv_addCard);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tv_addCard.setOnClickListener(this);

        mPickerView.setOnSelectListener(listener);
        mPickerView.setData(list);
        // Until the picker's callback runs, strResult stays null and intResult stays 0, and those
        // are the values the sure button would pass.
        mPickerView.setSelected(0);// 参数是集合中的下标
    }

    private String strResult;
    private int intResult;
    /**
     * Each callback overwrites only its own field, so the pair reflects the latest index and the
     * latest string, whichever fired last.
     */
    PickerView.onSelectListener listener = new PickerView.onSelectListener() {

        @Override
        public void onSelect(int postion) {
            intResult = postion;
        }

        @Override
        public void onSelect(String str) {
            strResult = str;
        }
    };
    private SelectTypeListener _listener;

    @Override
    public void onClick(View view) {
        // Cancel matches neither branch and reaches dismiss with no callback.
        if (view == btnSure) {
            if (_listener != null) {


                _listener.onSelect(strResult, intResult);

            }
        } else if (view == tv_addCard) {
            if (_listener != null) {


                _listener.addCard();

            }

        }


        // Runs for every click, including sure or add-card when no listener is set.
        dismiss();
    }

    public void set_listener(SelectTypeListener _listener) {
        this._listener = _listener;
    }

    /**
     * onSelect gets the picked string and its index in the list; addCard lets the caller start its
     * own add flow after the dialog closes.
     */
    public interface SelectTypeListener {

        /**
         * 事件回调
         *
         * @param pos 点击哪个
         */
        public void onSelect(String str, int pos);

        /**
         * 添加银行卡
         */
        public void addCard();
    }

}
