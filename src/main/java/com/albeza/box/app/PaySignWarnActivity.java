/*
 * Shows a notice screen about signing for card payments. Its only action, the sign_warm_know
 * button, closes the screen: initWidget finds the button, eventOnClick attaches this activity as
 * its listener, and onClick calls finish.
 */
package com.albeza.box.app;

import android.view.View;
import android.widget.Button;

import com.div.android.ui.ABBaseActivity;

/**
 * 刷卡签名注意事项
 */
public class PaySignWarnActivity extends ABBaseActivity implements View.OnClickListener
{
    Button btn_know;   
    @Override
    protected int getLayoutId()
    {     
        return R.layout.activity_swip_sign_warm_act;
    }

    @Override
    protected void initWidget()
    {
        btn_know = getViewById(R.id.sign_warm_know);
        
    }

    @Override
    protected void eventOnClick()
    {
        btn_know.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sign_warm_know:
                
                finish();
                break;

            default:
                break;
        }
    }

}
