/*
 * Shows the result screen after a card-swipe payment, using the "success" string from the
 * inherited bundle to switch between a success layout and a failure layout. initWidget reads that
 * flag once into the success field and fills in the status image, order id, amount and button
 * labels. eventOnClick then attaches the click handlers, and onClick uses the stored flag again to
 * decide what the secondary text link does. The back key, the main button and the failure-mode
 * cancel link all go through intentMain, which clears the bundle and brings MainActivity back to
 * the front.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.util.UserData;

/**
 * 支付第 6 步
 */
public class PaySetp6Activity extends DeviceActivity implements View.OnClickListener
{
    ImageView iv_status;
    
    TextView tv_status, tv_tradeId, tv_money, tv_hint_needuserinfo, tv_errMsg, tv_check_trade,
            tv_writeuserinfo;
    
    Button btn_next;
    
    RelativeLayout rlayout_errmsg;
    
    /**
     * Holds the raw flag from the bundle. Any value other than "yes" or "no", including null,
     * leaves the widgets as the layout defines them and makes the tv_check_trade link do nothing
     * in onClick.
     */
    String success;
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_paysetp6;
    }
    
    @Override
    protected void initWidget()
    {
        titleBar = getViewById(R.id.titleBar);
        iv_status = getViewById(R.id.iv_status);
        tv_status = getViewById(R.id.tv_tradestatus);
        tv_tradeId = getViewById(R.id.tv_tradeid);
        tv_money = getViewById(R.id.tv_money);
        tv_hint_needuserinfo = getViewById(R.id.tv_hint_need_moreuserinfo);
        tv_check_trade = getViewById(R.id.tv_check_trade);
        tv_writeuserinfo = getViewById(R.id.tv_write_userinfo);
        tv_errMsg = getViewById(R.id.tv_errmsg);
        rlayout_errmsg = getViewById(R.id.rlayout_errmsg);
        btn_next = getViewById(R.id.btn_next);
        
        // Read once here; onClick relies on this cached value rather than reading the bundle
        // again.
        success = bundle.getString("success");
        
        titleBar.setShowLeft(View.GONE);
        if ("yes".equals(success))// 成功
        {
            // After a successful payment, the stored "last_paytype" preference is reset to false.
            ABPreferenceUtils.saveParam("last_paytype", false);// 恢复默认
            iv_status.setImageResource(R.drawable.dealsuccess);
            tv_status.setText("刷卡成功");
            // The success branch shows the bundle's "orderId", while the failure branch reads a
            // different key, "orderIdKeyBefore".
            tv_tradeId.setText(bundle.getString("orderId"));
            tv_money.setText(bundle.getString("money") + "元");
            rlayout_errmsg.setVisibility(View.GONE);
            btn_next.setText("完    成");
            tv_check_trade.setText("查看记录");
            
            // The profile-completion hint and link appear only when UserData reports getImprove()
            // as false.
            if (UserData.getInstance().getImprove())
            {
                tv_hint_needuserinfo.setVisibility(View.GONE);
                tv_writeuserinfo.setVisibility(View.GONE);
            }
            else
            {
                tv_hint_needuserinfo.setVisibility(View.VISIBLE);
                tv_writeuserinfo.setVisibility(View.VISIBLE);
                tv_writeuserinfo.setText("完善资料");
                tv_writeuserinfo.setOnClickListener(this);
            }
        }
        else if ("no".equals(success))// 失败
        {
            iv_status.setImageResource(R.drawable.dealfailed);
            tv_status.setText("刷卡失败");
            tv_tradeId.setText(bundle.getString("orderIdKeyBefore"));
            tv_money.setText(bundle.getString("money") + "元");
            rlayout_errmsg.setVisibility(View.VISIBLE);
            tv_hint_needuserinfo.setVisibility(View.GONE);
            // Bundle.getString returns null for a missing key, and string concatenation turns that
            // into the literal text null.
            tv_errMsg.setText("失败详情：" + bundle.getString("errMsg"));
            btn_next.setText("重  新  刷  卡");
            tv_check_trade.setText("取消");
            tv_writeuserinfo.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void eventOnClick()
    {
        super.eventOnClick();
        // The left title item was already hidden in initWidget. With the right one hidden too, the
        // user can leave only through these buttons or the back key.
        titleBar.setShowRight(View.INVISIBLE);
        btn_next.setOnClickListener(this);
        tv_check_trade.setOnClickListener(this);
        tv_writeuserinfo.setOnClickListener(this);
        
    }
    
    /**
     * The back key is consumed, so it returns true and goes to MainActivity instead of the
     * previous payment step. All other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                intentMain();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_next:// 完成 或 重新刷卡
                intentMain();
                break;
            case R.id.tv_check_trade:// 查看交易记录
                // In success mode this link reads "查看记录". Before relaunching MainActivity it sends
                // the local broadcast "com.cn.albeza.record", so any receiver registered for that
                // action in the same process can react. In failure mode it acts as cancel.
                if ("yes".equals(success))
                {
                    bundle.clear();
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            new Intent("com.cn.albeza.record"));
                    Intent mIntent = new Intent(mContext, MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    finish();
                }
                else if ("no".equals(success))// 取消
                {
                    intentMain();
                }
                break;
            case R.id.tv_write_userinfo:// 完善资料
                goActivity(NoteSetp1Activity.class);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Clears the shared bundle, then starts MainActivity with CLEAR_TOP, which removes any
     * activities stacked above an existing MainActivity instance. Finally it finishes this screen
     * so it does not remain behind.
     */
    private void intentMain()
    {
        bundle.clear();
        Intent mIntent = new Intent(mContext, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }
}
