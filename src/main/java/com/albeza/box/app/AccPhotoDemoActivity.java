/*
 * Shows an example photo and caption chosen by the "tag" string in the launch bundle, then hands
 * that tag back to the caller as a result. initWidget picks the drawable and text for each known
 * tag. For the gesture tag it also reads an index that selects both a gesture name from arrs and
 * the matching picture from ids. Pressing next puts the tag and the chosen gesture name into the
 * result intent with RESULTCODE_100 and closes the screen.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.util.BaseCons;

public class AccPhotoDemoActivity  extends ABBaseActivity {

    public static String SFZZM = "sfzzm";
    public static String SFZFM = "sfzfm";
    public static String SCSFZ = "scsfz";
    public static String YHKZM = "yhkzm";
    public static String GESTURE_X = "gesture_x";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_acc_demo;
    }

    ImageView iv_photo;
    TextView tv_msg;
    @Override
    protected void initWidget() {
        iv_photo = getViewById(R.id.iv_photo);
        tv_msg = getViewById(R.id.acc_photo_demo_msg);
        // An unknown or absent tag matches none of the branches below, so the layout's default
        // image and text remain, and that tag is still returned on next.
        tempIntentTag = bundle.getString("tag");
        
        if(SFZZM.equals(tempIntentTag)){
            tv_msg.setText(getResources().getString(R.string.auth_exam_1));
            iv_photo.setImageResource(R.drawable.icon_sfzzm_bg);
        }else if(SFZFM.equals(tempIntentTag)){
            tv_msg.setText(getResources().getString(R.string.auth_exam_1));
            iv_photo.setImageResource(R.drawable.icon_sfzfm_bg);
        }else if(SCSFZ.equals(tempIntentTag)){
            tv_msg.setText(getResources().getString(R.string.auth_exam_2));
            iv_photo.setImageResource(R.drawable.icon_scsfz_bg);
        }else if(YHKZM.equals(tempIntentTag)){
            tv_msg.setText(getResources().getString(R.string.auth_exam_4));
            iv_photo.setImageResource(R.drawable.icon_yhkzm_bg);
        }else if(GESTURE_X.equals(tempIntentTag)){
            tv_msg.setText(getResources().getString(R.string.auth_exam_3));
            // The same index reads arrs and ids, so the two arrays must keep the same length and
            // matching order, and a value outside 0 to 7 throws. If the bundle has no "random"
            // entry, getInt gives 0 and the first gesture is used.
            int random = bundle.getInt("random");
            gesture = arrs[random];
            iv_photo.setImageResource(ids[random]);
        }
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tag",tempIntentTag);
                // gesture is set only in the gesture branch, so for the other tags this extra is
                // null.
                intent.putExtra("text",gesture);
                setResult(BaseCons.RESULTCODE_100, intent);
                finish();
            }
        });
    }

    String gesture;
    String[] arrs = {"gesture_0","gesture_1","gesture_2","gesture_3","gesture_4","gesture_5","gesture_6","gesture_8"};
    int[] ids = {R.drawable.icon_auth_shoushi0,R.drawable.icon_auth_shoushi1,
            R.drawable.icon_auth_shoushi2,R.drawable.icon_auth_shoushi3,
            R.drawable.icon_auth_shoushi4,R.drawable.icon_auth_shoushi5,
            R.drawable.icon_auth_shoushi6,R.drawable.icon_auth_shoushi7};


    String tempIntentTag = "";
}
