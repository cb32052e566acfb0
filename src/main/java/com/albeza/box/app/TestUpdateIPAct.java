/*
 * Lets a tester type core, client and wallet addresses for three endpoint groups (138, zhun and
 * shengchan) and pick one group with a radio group. Picking a button reads all nine fields into
 * strings, saves the chosen three addresses to preferences under coreurl, clienturl and wallet,
 * and records the choice in change_key as 2, 1 or 0. onCreate restores the last choice from
 * change_key and shows the active addresses in msg, together with the configured app and POS
 * types.
 */
package com.albeza.box.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.util.ConfigPorperties;

public class TestUpdateIPAct extends Activity implements RadioGroup.OnCheckedChangeListener {
    TextView msg;
    // 138的连接地址
    EditText core_138, client_138, wallet_138;
    // 准生产的连接地址
    EditText core_zhun, client_zhun, wallet_zhun;
    // 生产的连接地址
    EditText core_shengchan, client_shengchan, wallet_shengchan;

    RadioGroup radiogroup;

    RadioButton rb_138, rb_zhun, rb_shengchan;

    String str_core_138;
    String str_client_138;
    String str_core_zhun;
    String str_client_zhun;
    String str_core_shengchan;
    String str_client_shengchan;

    String str_wallet_138;
    String str_wallet_zhun;
    String str_wallet_shengchan;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_update_ip);

        msg = findViewById(R.id.msg);

        core_138 = findViewById(R.id.core_138);
        client_138 = findViewById(R.id.client_138);
        wallet_138 = findViewById(R.id.wallet_138);

        core_zhun = findViewById(R.id.core_zhun);
        client_zhun = findViewById(R.id.client_zhun);
        wallet_zhun = findViewById(R.id.wallet_zhun);

        core_shengchan = findViewById(R.id.core_shengchan);
        client_shengchan = findViewById(R.id.client_shengchan);
        wallet_shengchan = findViewById(R.id.wallet_shengchan);

        radiogroup = findViewById(R.id.radiogroup);

        rb_138 = findViewById(R.id.rb_138);
        rb_zhun = findViewById(R.id.rb_zhun);
        rb_shengchan = findViewById(R.id.rb_shengchan);
        radiogroup.setOnCheckedChangeListener(this);
        // Reads the fields before the switch below, which passes these strings to setMsg.
        changeIp();

        // With no saved value the default 0 selects shengchan; a value outside 0 to 2 leaves msg
        // blank and no button checked.
        int chage_key = ABPreferenceUtils.getIntParam("change_key", 0);
        switch (chage_key) {
            case 0:
                setMsg(str_core_shengchan, str_client_shengchan, str_wallet_shengchan);
                // Checking a button that was not already checked fires onCheckedChanged through
                // the listener set above, which saves that group's current field text again; the
                // same holds for the other two cases.
                rb_shengchan.setChecked(true);
                break;

            case 1:
                setMsg(str_core_zhun, str_client_zhun, str_wallet_zhun);
                rb_zhun.setChecked(true);
                break;

            case 2:
                setMsg(str_core_138, str_client_138, str_wallet_138);
                rb_138.setChecked(true);
                break;
        }

    }

    /**
     * Copies the nine fields into the str_ strings; callers run it first so that setMsg and the
     * saved preferences see the latest typed text.
     */
    private void changeIp() {

        str_core_138 = core_138.getText().toString();
        str_client_138 = client_138.getText().toString();
        str_wallet_138 = wallet_138.getText().toString();

        str_core_zhun = core_zhun.getText().toString();
        str_client_zhun = client_zhun.getText().toString();
        str_wallet_zhun = wallet_zhun.getText().toString();

        str_core_shengchan = core_shengchan.getText().toString();
        str_client_shengchan = client_shengchan.getText().toString();
        str_wallet_shengchan = wallet_shengchan.getText().toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reading the fields again here means the saved addresses are the ones typed after
        // onCreate.
        changeIp();
        switch (checkedId) {
            case R.id.rb_138:
                setMsg(str_core_138, str_client_138, str_wallet_138);

                // These key values must match the cases in onCreate so that the choice is restored
                // on the next launch.
                ABPreferenceUtils.saveParam("change_key", 2);

                ABPreferenceUtils.saveParam("coreurl", str_core_138);
                ABPreferenceUtils.saveParam("clienturl", str_client_138);
                ABPreferenceUtils.saveParam("wallet", str_wallet_138);

                break;

            case R.id.rb_zhun:
                setMsg(str_core_zhun, str_client_zhun, str_wallet_zhun);

                ABPreferenceUtils.saveParam("change_key", 1);

                ABPreferenceUtils.saveParam("coreurl", str_core_zhun);
                ABPreferenceUtils.saveParam("clienturl", str_client_zhun);
                ABPreferenceUtils.saveParam("wallet", str_wallet_zhun);
                break;

            case R.id.rb_shengchan:
                setMsg(str_core_shengchan, str_client_shengchan, str_wallet_shengchan);

                ABPreferenceUtils.saveParam("change_key", 0);

                ABPreferenceUtils.saveParam("coreurl", str_core_shengchan);
                ABPreferenceUtils.saveParam("clienturl", str_client_shengchan);
                ABPreferenceUtils.saveParam("wallet", str_wallet_shengchan);
                break;
        }

    }

    /**
     * Reads the app and POS types from ConfigPorperties on each call, so msg shows them as of the
     * latest selection.
     */
    public void setMsg(String core, String client, String wallet) {
        msg.setText("appType=" + ConfigPorperties.getInstance().getApptype() + "\n" + "posType="
                + ConfigPorperties.getInstance().getPostype() + "\n" + "------当前ip地址信息------\n" + "core=" + core + "\nclient=" + client
                + "\n" + "wallet=" + wallet);
    }
}
