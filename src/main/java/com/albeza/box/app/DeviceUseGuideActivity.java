/*
 * Guide screen that switches between two instruction images with a pair of radio buttons. Choosing
 * rb_audio shows the audio image and hides the Bluetooth one, and rb_blue does the reverse. The
 * back text closes the screen.
 */
package com.albeza.box.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;

public class DeviceUseGuideActivity extends ABBaseActivity implements RadioGroup.OnCheckedChangeListener {

    RadioGroup radio_group;
    RadioButton rb_audio;
    RadioButton rb_blue;
    ImageView ivew_audio;
    ImageView ivew_blue;
    TextView txt_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deviceuseguide;
    }

    @Override
    protected void initWidget() {
        radio_group = getViewById(R.id.radio_group);
        rb_audio = getViewById(R.id.rb_audio);
        rb_blue = getViewById(R.id.rb_blue);
        ivew_audio = getViewById(R.id.image_audio);
        ivew_blue = getViewById(R.id.image_blue);
        txt_back = getViewById(R.id.txt_back);
    }

    @Override
    protected void eventOnClick() {
        radio_group.setOnCheckedChangeListener(this);

        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known ids change visibility; any other id leaves both images as they are.
        // Nothing here sets visibility before the first change, so the starting state comes from
        // the layout.
        switch (checkedId) {
            case R.id.rb_audio:
                ivew_audio.setVisibility(View.VISIBLE);
                ivew_blue.setVisibility(View.GONE);
                break;
            case R.id.rb_blue:
                ivew_audio.setVisibility(View.GONE);
                ivew_blue.setVisibility(View.VISIBLE);
                break;
        }
    }
}
