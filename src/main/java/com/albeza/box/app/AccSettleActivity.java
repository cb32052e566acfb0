/*
 * Lets the merchant review settlement account details prefilled from a serialized Account and
 * resubmit the rows the server marked as failed. initWidget fills the fields, then matches each
 * key of map against the account's failed-item text to highlight and unlock the related rows. The
 * commit button is enabled only if at least one row was flagged. Commit sends request 17 with the
 * edited values and an HMAC; on success it marks the user as improved with open status "2", saves
 * that, and opens MainActivity. While automatic checking is on, each ID card number that fails the
 * local check sends request 40.
 */
package com.albeza.box.app;

import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;

import java.util.Map;
import java.util.Set;

public class AccSettleActivity extends ABBaseActivity{

    EditText tv_khm, tv_id_card, tv_jszh, tv_khss, tv_khh;
    Button btn_commit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settle;
    }

    @Override
    protected void initWidget() {
        // Precondition: the bundle must carry an Account under "list", because the setText calls
        // below use it directly.
        mAccount = (Account) bundle.getSerializable("list");

        tv_khm = getViewById(R.id.tv_khm);
        tv_id_card = getViewById(R.id.tv_id_card);
        tv_jszh = getViewById(R.id.tv_jszh);
        tv_khss = getViewById(R.id.tv_khss);
        tv_khh = getViewById(R.id.tv_khh);

        tv_khm.setText(mAccount.getAccount_name());
        tv_id_card.setText(mAccount.getId_card_no());
        tv_jszh.setText(mAccount.getAccount_no());
        tv_khss.setText(mAccount.getAccount_province() + mAccount.getAccount_city());
        // Every literal "null" substring is removed, so a bank name of "null" shows as an empty
        // field.
        tv_khh.setText(mAccount.getBank_name().replace("null", ""));

        btn_commit = getViewById(R.id.btn_commit);

        // Keys are the server's field names and values are the row layouts, so a key that appears
        // in the failed-item text selects the row to highlight.
        map.put("account_name", getViewById(R.id.layout_khm));
        map.put("id_card_no", getViewById(R.id.layout_id_card));
        map.put("account_no", getViewById(R.id.layout_jszh));
        map.put("account_province", getViewById(R.id.layout_khss));
        map.put("bank_name", getViewById(R.id.layout_khh));
        map.put("ed_max_amount", getViewById(R.id.layout_ed));
        map.put("fee_rate", getViewById(R.id.layout_kl));

        if(!TextUtils.isEmpty(mAccount.getFailed_item())){
            Set<Map.Entry<String, View>> sets = map.entrySet();
            for(Map.Entry<String,View> entry : sets){
                // This is a substring test, so a failed-item value such as "account_no,bank_name"
                // flags both of those rows.
                if(mAccount.getFailed_item().contains(entry.getKey())){
                    View view = entry.getValue();
                    view.setBackgroundResource(R.drawable.err_red_corner_normal);
                    // Each row layout must hold its EditText as its second child. The cursor is
                    // moved to the end of any existing text before the field is unlocked for
                    // editing.
                    EditText editText = (EditText) ((ViewGroup) view).getChildAt(1);
                    editText.setSelection(TextUtils.isEmpty(editText.getText().toString()) ? 0 : editText.getText().toString().length());
                    editText.setEnabled(true);
                    isRedError = true;
                }
            }
        }

        // isRedError becomes true only when some row was flagged, so with no failed items the
        // commit button stays disabled and nothing can be submitted.
        if(isRedError){
            btn_commit.setBackgroundResource(R.drawable.btn_lvse_select_bg);
            btn_commit.setEnabled(true);
        }else{
            btn_commit.setBackgroundResource(R.drawable.btn_enabled_select_bg);
            btn_commit.setEnabled(false);
        }
        tv_id_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every text change, so each invalid intermediate value sends
                // its own request 40. An empty field sends nothing.
                if("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
                    if(!TextUtils.isEmpty(s) && !CardTools.getInstance().checkCard(s.toString())){
                        sendHttpRequest(40);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    ArrayMap<String,View> map = new ArrayMap<String,View>();

    CustomDialog mCustomDialog;

    @Override
    protected void eventOnClick() {
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHttpRequest(17);
            }
        });
        getViewById(R.id.layout_kl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same bundle on, so the next screen receives the same Account under
                // "list".
                goActivity(EdActivity.class, bundle);
            }
        });
    }

    boolean isRedError = false;

    Account mAccount;

    @Override
    protected void sendHttpRequest(int taskId) {
        Task task=null;
        switch (taskId) {
            case 17:
                task = ApiUtil.getTask(ApiUtil.updata_acc_info_url, taskId, true);
                task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
                task.addParam("account_name", tv_khm.getText().toString().trim());
                // A lowercase x in the ID number is sent as an uppercase X.
                task.addParam("id_card_no", tv_id_card.getText().toString().trim().replace("x", "X"));
                task.addParam("account_no", tv_jszh.getText().toString().trim());
                task.addParam("bank_name", tv_khh.getText().toString().trim());
                task.addParam("auto_check_switch", FaceInfo.getInstance().getAutoCheckSwitch());
                // The HMAC covers only the parameters added so far, so hmac must be added last;
                // any parameter added after it would not be covered.
                String hmac = task.getHMACM("API", "ACCOUNTCLIENT", task.getParams());
                task.addParam("hmac", hmac);
                // Only request 17 shows a progress dialog, but the dismiss calls in the callback
                // also run for request 40, where no dialog was shown.
                showProgressDialog();
                break;
            case 40:
                task = ApiUtil.getTask(ApiUtil.get_regAgeScope_url,taskId);
                task.addParam("id_card_no", tv_id_card.getText().toString().trim());
                break;
            default:
                break;
        }
        HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
            
            @Override
            public void onException(int tag) {
                dismissProgressDialog();
            }
            
            @Override
            public void onComplete(String result, int tag) {
                dismissProgressDialog();
                switch (tag) {
                    case 17:
                        ParseResult parseResult = ParseUtil.getParseResult(result);
                        if(parseResult.isSucceed()){
                            // The server's message is shown on success as well as on failure.
                            showToast(parseResult.getError());
                            UserData.getInstance().setImprove(true);
                            UserData.getInstance().setOpenStatus("2");
                            UserData.getInstance().saveUserInfo();
                            goActivity(MainActivity.class);
                        }else{
                            showToast(parseResult.getError());
                        }
                        break;
                    case 40:
                        // Request 40 answers with the plain text "true" when the ID number is
                        // accepted. Any other body is shown to the user as the reason.
                        if(!"true".equals(result)){
                            showToast(result);
                        }
                        break;
                    default:
                        break;
                }
            }
            
        });
    }
}
