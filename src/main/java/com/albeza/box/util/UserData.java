/*
 * Holds the logged-in user's and merchant's profile, fee, terminal and quick-pay settings as one
 * process-wide object that mirrors a key-value preference store reached through ABPreferenceUtils.
 * The first getInstance call builds the object, and its constructor copies the stored fields into
 * memory. After that the getters and setters work only on memory until saveUserInfo writes the
 * fields back under the KEY_ constants. clear resets the fields to empty or default values,
 * keeping only the stored phone, and then saves, so the reset values also replace what the store
 * held. Latitude and longtitude are never loaded, saved or cleared.
 */
package com.albeza.box.util;

import com.div.android.util.ABPreferenceUtils;

/**
 * SP：保存用户相关数据
 */
public class UserData {
    /**
     * Volatile so that a thread which sees a non-null reference at getInstance's unlocked check
     * also sees the fields the constructor loaded into that instance.
     */
    private static volatile UserData instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance; because loading happens only
     * here, memory reflects the store as it was at first access, and later writes to the store by
     * other code are not read back.
     */
    private UserData() {
        loadUserInfo();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building and
     * loading an instance.
     */
    public static UserData getInstance() {
        if (instance == null) {
            synchronized (UserData.class) {
                if (instance == null) {
                    instance = new UserData();
                }
            }
        }
        return instance;
    }

    /**
     * Written to the store as it is under KEY_USERPWD by saveUserInfo, unlike decPassword.
     */
    private String password;//用户登录后修改密码使用

    private String decPassword;//用户登录后修改密码使用，已有密码（解密后的）

    private String phone;

    private String head;//头像

    private String userName;//用户名

    private String merchantNo;//商户编号

    private String versionName;//版本名

    /**
     * Stored and cleared separately from improve, which is a boolean under its own key; nothing in
     * this class derives one value from the other.
     */
    private String terminal_Status;//手机端终端号 状态  1提额，0未提额

    private String terminal_no;//手机端终端号

    /**
     * Falls back to false when loaded without a stored value, and clear sets it to false.
     */
    private boolean improve;//终端提额

    /**
     * Codes are kept as received strings; nothing here checks them against the listed values, and
     * clear leaves an empty string that matches none of them.
     */
    private String openStatus;//商户状态 1待审核；2.审核通过绑定终端; 4 商户入网失败

    private String walletBalance;//钱包余额

    private String bankId;//charge_record：1 钱包提现 0分润提现

    //'费率样式 0单笔、1阶梯、2月分期 3无费率样式(老数据肯定为0/1)(金卡) 4签购单后优惠
    private String feeType;
    /**
     * The fee fields from here through extractionMinFee are kept as raw strings; this class never
     * parses them, so code that computes with them must handle the empty string that clear leaves
     * in each.
     */
    private String feeRate;//充值费率
    private String ladderFee;//阶梯费率，例：手续费  0-500  1.0
    private String feeCapAmount;//月封顶额度
    private String feeMaxAmount;//月分期额度
    private String extractionRate;//费率
    private String fixedFee;//固定手续费
    private String extractionMinFee;//费率最低手续费'

    private String model;//机器型号

    private String cjkExtractionSwitch;//金卡提现开关 1开0关

    private String cjkCloseSwitchNote;//金卡提现关闭提示

    private String tips;//客服电话

    private String superMin;//提现最低金额

    /**
     * Unlike the other fields, latitude and longtitude never pass through loadUserInfo,
     * saveUserInfo or clear, so they start at 0.0 in each process and keep their values across
     * clear.
     */
    private double latitude;//纬度

    private double longtitude;//经度

    private String appType;//产品类型(金卡、小拉mpos app/邦POS

    private String merchangName;//商家登录用户名

    private String merchangPhoneNo;//商家电话

    private String qrCode;//二维码图片地址

    /**
     * Loads as false when the store has no value, and clear sets it to false and saves it, so a
     * cleared session also reads as logged out after a restart.
     */
    private boolean isLogin;//是否处于登录中

    /**
     * Starts true here, loads with true as its default and is set back to true by clear, so all
     * three paths agree on the same default.
     */
    private boolean isExper = true;//是否体验标记

    private String fastOwnLimit;//商家单月快捷支付额度

    private String fastFeeRate;//快捷支付费率

    private String fastAmount;//快捷支付费用

    private String status;//闪电支付开通状态  1待开通；2通过；3未通过


    private String fastPayStatus;//闪电支付关注成功(1)

    private String fastpaySwitch;//闪电支付开关状态 1开0关

    private String fastTimeStatus;//闪电支付定时开关 1开0关

    private String fastBankDesc;//闪电支付银行名称

    private String transMode;//闪电支付通道名称 1移签 2易联

    private String kjFixedFee;//快捷支付"满减"字段  开通"满减"功能闪电支付单笔交易满XX元免1元手续费 ，字段有值则显示，否则不显示


    /**
     * 读取存储数据
     */
    private void loadUserInfo() {
        // Copies each stored value into its field through the setters; improve and isLogin fall
        // back to false and isExper to true when the store lacks them, while for string fields the
        // result for a missing key depends on ABPreferenceUtils.getStringParam.
        setPassword(ABPreferenceUtils.getStringParam(KEY_USERPWD));
        // Can only find a value written before the first saveUserInfo call, because every save
        // deletes this key.
        setDecPassword(ABPreferenceUtils.getStringParam(KEY_USERDECPWD));
        setVersionName(ABPreferenceUtils.getStringParam(KEY_VERSIONNAME));
        setPhone(ABPreferenceUtils.getStringParam(KEY_PHONE));
        setHead(ABPreferenceUtils.getStringParam(KEY_HEAD));
        setUserName(ABPreferenceUtils.getStringParam(KEY_USERNAME));
        setMerchantNo(ABPreferenceUtils.getStringParam(KEY_MERCHANTNO));
        setImprove(ABPreferenceUtils.getBooleanParam(KEY_IMPROVE, false));
        setTerminal_Status(ABPreferenceUtils.getStringParam(KEY_TERMINAL_STATUS));
        setTerminal_no(ABPreferenceUtils.getStringParam(KEY_TERMINAL_NO));
        setModel(ABPreferenceUtils.getStringParam(KEY_MODEL));
        setOpenStatus(ABPreferenceUtils.getStringParam(KEY_OPENSTATUS));
        setWalletBalance(ABPreferenceUtils.getStringParam(KEY_WALLETBALANCE));
        setBankId(ABPreferenceUtils.getStringParam(KEY_BANKID));
        setFeeType(ABPreferenceUtils.getStringParam(KEY_FEETYPE));
        setFeeRate(ABPreferenceUtils.getStringParam(KEY_FEERATE));
        setLadderFee(ABPreferenceUtils.getStringParam(KEY_LADDERFEE));
        setFeeCapAmount(ABPreferenceUtils.getStringParam(KEY_FEECAPAMOUNT));
        setFeeMaxAmount(ABPreferenceUtils.getStringParam(KEY_FEEMAXAMOUNT));
        setExtractionRate(ABPreferenceUtils.getStringParam(KEY_EXTRACTIONRATE));
        setFixedFee(ABPreferenceUtils.getStringParam(KEY_FIXEDFEE));
        setExtractionMinFee(ABPreferenceUtils.getStringParam(KEY_EXTRACTIONMINFEE));
        setCjkExtractionSwitch(ABPreferenceUtils.getStringParam(KEY_CJKEXTRACTIONSWITCH));
        setCjkCloseSwitchNote(ABPreferenceUtils.getStringParam(KEY_CJKCLOSESWITCHNOTE));
        setTips(ABPreferenceUtils.getStringParam(KEY_TIPS));
        setSuperMin(ABPreferenceUtils.getStringParam(KEY_SUPERMIN));
        setAppType(ABPreferenceUtils.getStringParam(KEY_APPTYPE));
        setMerchangName(ABPreferenceUtils.getStringParam(KEY_MERCHANGNAME));
        setMerchangPhoneNo(ABPreferenceUtils.getStringParam(KEY_MERCHANGPHONENO));
        setQrCode(ABPreferenceUtils.getStringParam(KEY_QRCODE));
        setLogin(ABPreferenceUtils.getBooleanParam(KEY_ISLOGIN, false));
        setExper(ABPreferenceUtils.getBooleanParam(KEY_ISEXPER, true));
        setFastFeeRate(ABPreferenceUtils.getStringParam(KEY_fastFeeRate));
        setFastOwnLimit(ABPreferenceUtils.getStringParam(KEY_fastOwnLimit));
        setFastAmount(ABPreferenceUtils.getStringParam(KEY_fastAmount));
        setStatus(ABPreferenceUtils.getStringParam(KEY_status));
        setFastPayStatus(ABPreferenceUtils.getStringParam(KEY_fastPayStatus));
        setFastpaySwitch(ABPreferenceUtils.getStringParam(KEY_fastpaySwitch));
        setFastTimeStatus(ABPreferenceUtils.getStringParam(KEY_fastTimeStatus));
        setFastBankDesc(ABPreferenceUtils.getStringParam(KEY_fastBankDesc));
        setTransMode(ABPreferenceUtils.getStringParam(KEY_fasttransMode));
        setKjFixedFee(ABPreferenceUtils.getStringParam(KEY_kjFixedFee));
    }

    /**
     * 保存用户数据
     */
    public void saveUserInfo() {
        // Writes the in-memory fields back under their keys, except decPassword, latitude and
        // longtitude; a setter change that is never followed by a call here or to clear stays in
        // memory only and is gone after a restart.
        ABPreferenceUtils.saveParam(KEY_USERPWD, getPassword());
        ABPreferenceUtils.removeKey(KEY_USERDECPWD);//明文密码只留在内存，不存盘（旧版本存下的也删掉）
        ABPreferenceUtils.saveParam(KEY_VERSIONNAME, getVersionName());
        ABPreferenceUtils.saveParam(KEY_PHONE, getPhone());
        ABPreferenceUtils.saveParam(KEY_HEAD, getHead());
        ABPreferenceUtils.saveParam(KEY_USERNAME, getUserName());
        ABPreferenceUtils.saveParam(KEY_MERCHANTNO, getMerchantNo());

        ABPreferenceUtils.saveParam(KEY_IMPROVE, getImprove());
        ABPreferenceUtils.saveParam(KEY_TERMINAL_STATUS, getTerminal_Status());
        ABPreferenceUtils.saveParam(KEY_TERMINAL_NO, getTerminal_no());
        ABPreferenceUtils.saveParam(KEY_MODEL, getModel());
        ABPreferenceUtils.saveParam(KEY_OPENSTATUS, getOpenStatus());
        ABPreferenceUtils.saveParam(KEY_WALLETBALANCE, getWalletBalance());
        ABPreferenceUtils.saveParam(KEY_BANKID, getBankId());
        ABPreferenceUtils.saveParam(KEY_FEETYPE, getFeeType());
        ABPreferenceUtils.saveParam(KEY_FEERATE, getFeeRate());
        ABPreferenceUtils.saveParam(KEY_LADDERFEE, getLadderFee());
        ABPreferenceUtils.saveParam(KEY_FEECAPAMOUNT, getFeeCapAmount());
        ABPreferenceUtils.saveParam(KEY_FEEMAXAMOUNT, getFeeMaxAmount());
        ABPreferenceUtils.saveParam(KEY_EXTRACTIONRATE, getExtractionRate());
        ABPreferenceUtils.saveParam(KEY_FIXEDFEE, getFixedFee());
        ABPreferenceUtils.saveParam(KEY_EXTRACTIONMINFEE, getExtractionMinFee());
        ABPreferenceUtils.saveParam(KEY_CJKEXTRACTIONSWITCH, getCjkExtractionSwitch());
        ABPreferenceUtils.saveParam(KEY_CJKCLOSESWITCHNOTE, getCjkCloseSwitchNote());
        ABPreferenceUtils.saveParam(KEY_TIPS, getTips());
        ABPreferenceUtils.saveParam(KEY_SUPERMIN, getSuperMin());
        ABPreferenceUtils.saveParam(KEY_APPTYPE, getAppType());
        ABPreferenceUtils.saveParam(KEY_MERCHANGNAME, getMerchangName());
        ABPreferenceUtils.saveParam(KEY_MERCHANGPHONENO, getMerchangPhoneNo());
        ABPreferenceUtils.saveParam(KEY_QRCODE, getQrCode());
        // Saving this flag is what lets loadUserInfo bring back a logged-in state in a new
        // process.
        ABPreferenceUtils.saveParam(KEY_ISLOGIN, isLogin());
        ABPreferenceUtils.saveParam(KEY_ISEXPER, isExper());
        ABPreferenceUtils.saveParam(KEY_fastFeeRate, getFastFeeRate());
        ABPreferenceUtils.saveParam(KEY_fastOwnLimit, getFastOwnLimit());
        ABPreferenceUtils.saveParam(KEY_fastAmount, getFastAmount());
        ABPreferenceUtils.saveParam(KEY_status, getStatus());
        ABPreferenceUtils.saveParam(KEY_fastPayStatus, getFastPayStatus());
        ABPreferenceUtils.saveParam(KEY_fastpaySwitch, getFastpaySwitch());
        ABPreferenceUtils.saveParam(KEY_fastTimeStatus, getFastTimeStatus());
        ABPreferenceUtils.saveParam(KEY_fastBankDesc, getFastBankDesc());
        ABPreferenceUtils.saveParam(KEY_fasttransMode, getTransMode());
        ABPreferenceUtils.saveParam(KEY_kjFixedFee, getKjFixedFee());

    }

    /**
     * 清理数据
     */
    public void clear() {
        // Resets the fields in memory first and saves them at the end, so the store receives empty
        // strings, false flags and isExper true in place of the old values; latitude and
        // longtitude are not touched.
        setPassword("");
        setDecPassword("");
        setVersionName("");
        // Phone is the one field not blanked: it is reloaded from the store and written back by
        // the save below, so it survives the clear. If the store holds number A while memory holds
        // an unsaved number B, both hold A afterwards.
        setPhone(ABPreferenceUtils.getStringParam(KEY_PHONE));
        setHead("");
        setUserName("");
        setMerchantNo("");

        setImprove(false);
        setTerminal_Status("");
        setTerminal_no("");
        setModel("");
        setOpenStatus("");
        setWalletBalance("");
        setBankId("");
        setFeeType("");
        setFeeRate("");
        setLadderFee("");
        setFeeCapAmount("");
        setFeeMaxAmount("");
        setExtractionRate("");
        setFixedFee("");
        setExtractionMinFee("");
        setCjkExtractionSwitch("");
        setCjkCloseSwitchNote("");
        setTips("");
        setSuperMin("");
        setAppType("");
        setMerchangName("");
        setMerchangPhoneNo("");
        setQrCode("");

        setFastFeeRate("");
        setFastOwnLimit("");
        setFastAmount("");

        setLogin(false);
        // Reset to true, not false, unlike the isLogin flag set just above.
        setExper(true);
        setStatus("");

        setFastPayStatus("");
        setFastpaySwitch("");
        setFastTimeStatus("");
        setFastBankDesc("");

        setTransMode("");

        setKjFixedFee("");

        // Must run after all the resets so that the save writes the reset values; it also deletes
        // the decPassword key again.
        this.saveUserInfo();
    }

    /**
     * These key strings are the names under which values already sit in the store; changing one
     * makes loadUserInfo miss data saved under the old string for that field.
     */
    private static final String KEY_USERPWD = "password";

    /**
     * Only read in loadUserInfo and removed in saveUserInfo; no code here writes it.
     */
    private static final String KEY_USERDECPWD = "decpassword";


    private static final String KEY_VERSIONNAME = "versionName";

    private static final String KEY_PHONE = "user_phone";

    private static final String KEY_USERNAME = "username";

    private static final String KEY_HEAD = "head";

    private static final String KEY_MERCHANTNO = "merchantNo";

    private static final String KEY_IMPROVE = "improve";

    private static final String KEY_TERMINAL_STATUS = "terminal_Status";

    private static final String KEY_TERMINAL_NO = "terminal_no";

    private static final String KEY_MODEL = "model";

    private static final String KEY_OPENSTATUS = "openStatus";

    private static final String KEY_WALLETBALANCE = "walletBalance";

    private static final String KEY_BANKID = "bankId";

    private static final String KEY_FEETYPE = "feeType";

    private static final String KEY_FEERATE = "feeRate";

    private static final String KEY_LADDERFEE = "ladderFee";

    private static final String KEY_FEECAPAMOUNT = "feeCapAmount";

    private static final String KEY_FEEMAXAMOUNT = "feeMaxAmount";

    private static final String KEY_EXTRACTIONRATE = "extractionRate";

    private static final String KEY_FIXEDFEE = "fixedFee";

    private static final String KEY_EXTRACTIONMINFEE = "extractionMinFee";

    private static final String KEY_CJKEXTRACTIONSWITCH = "cjkExtractionSwitch";

    private static final String KEY_CJKCLOSESWITCHNOTE = "cjkCloseSwitchNote";

    private static final String KEY_TIPS = "tips";

    private static final String KEY_SUPERMIN = "superMin";

    private static final String KEY_APPTYPE = "appType";

    private static final String KEY_MERCHANGNAME = "merchangName";

    private static final String KEY_MERCHANGPHONENO = "merchangPhoneNo";

    private static final String KEY_QRCODE = "qrCode";

    private static final String KEY_ISLOGIN = "isLogin";

    private static final String KEY_ISEXPER = "isExper";

    private static final String KEY_fastOwnLimit = "fastOwnLimit";

    private static final String KEY_fastFeeRate = "fastFeeRate";

    private static final String KEY_fastAmount = "fastAmount";

    /**
     * A bare key name: any other code that uses the key status in the same store shares this
     * value.
     */
    private static final String KEY_status = "status";

    private static final String KEY_fastPayStatus = "fastPayStatus";

    private static final String KEY_fastpaySwitch = "fastpaySwitch";

    private static final String KEY_fastTimeStatus = "fastTimeStatus";

    private static final String KEY_fastBankDesc = "fastBankDesc";

    /**
     * The stored key has no fast prefix, unlike the constant's name, so look the key up by this
     * constant rather than by its text.
     */
    private static final String KEY_fasttransMode = "transMode";

    private static final String KEY_kjFixedFee = "kjFixedFee";


    /**
     * Plain accessors follow; none of them touch the store, so changes reach it only through
     * saveUserInfo or clear.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public boolean getImprove() {
        return improve;
    }

    public void setImprove(boolean improve) {
        this.improve = improve;
    }

    public String getTerminal_Status() {
        return terminal_Status;
    }

    public void setTerminal_Status(String terminal_Status) {
        this.terminal_Status = terminal_Status;
    }

    public String getTerminal_no() {
        return terminal_no;
    }

    public void setTerminal_no(String terminal_no) {
        this.terminal_no = terminal_no;
    }

    /**
     * Returns the plaintext password held in memory only; it is empty after clear.
     */
    public String getDecPassword() {
        return decPassword;
    }

    public void setDecPassword(String decPassword) {
        this.decPassword = decPassword;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(String openStatus) {
        this.openStatus = openStatus;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public String getLadderFee() {
        return ladderFee;
    }

    public void setLadderFee(String ladderFee) {
        this.ladderFee = ladderFee;
    }

    public String getFeeCapAmount() {
        return feeCapAmount;
    }

    public void setFeeCapAmount(String feeCapAmount) {
        this.feeCapAmount = feeCapAmount;
    }

    public String getFeeMaxAmount() {
        return feeMaxAmount;
    }

    public void setFeeMaxAmount(String feeMaxAmount) {
        this.feeMaxAmount = feeMaxAmount;
    }

    public String getExtractionRate() {
        return extractionRate;
    }

    public void setExtractionRate(String extractionRate) {
        this.extractionRate = extractionRate;
    }

    public String getFixedFee() {
        return fixedFee;
    }

    public void setFixedFee(String fixedFee) {
        this.fixedFee = fixedFee;
    }

    public String getExtractionMinFee() {
        return extractionMinFee;
    }

    public void setExtractionMinFee(String extractionMinFee) {
        this.extractionMinFee = extractionMinFee;
    }


    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCjkExtractionSwitch() {
        return cjkExtractionSwitch;
    }

    public void setCjkExtractionSwitch(String cjkExtractionSwitch) {
        this.cjkExtractionSwitch = cjkExtractionSwitch;
    }

    public String getCjkCloseSwitchNote() {
        return cjkCloseSwitchNote;
    }

    public void setCjkCloseSwitchNote(String cjkCloseSwitchNote) {
        this.cjkCloseSwitchNote = cjkCloseSwitchNote;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }


    public String getSuperMin() {
        return superMin;
    }

    public void setSuperMin(String superMin) {
        this.superMin = superMin;
    }

    /**
     * Returns 0.0 until some caller sets it in the current process, since it is never loaded from
     * the store.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getMerchangName() {
        return merchangName;
    }

    public void setMerchangName(String merchangName) {
        this.merchangName = merchangName;
    }

    public String getMerchangPhoneNo() {
        return merchangPhoneNo;
    }

    public void setMerchangPhoneNo(String merchangPhoneNo) {
        this.merchangPhoneNo = merchangPhoneNo;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Reflects the value loaded at first access or last set; it is not read again from the store.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isExper() {
        return isExper;
    }

    public void setExper(boolean isExper) {
        this.isExper = isExper;
    }


    public String getFastOwnLimit() {
        return fastOwnLimit;
    }

    public void setFastOwnLimit(String fastOwnLimit) {
        this.fastOwnLimit = fastOwnLimit;
    }

    public String getFastFeeRate() {
        return fastFeeRate;
    }

    public void setFastFeeRate(String fastFeeRate) {
        this.fastFeeRate = fastFeeRate;
    }

    public String getFastAmount() {
        return fastAmount;
    }

    public void setFastAmount(String fastAmount) {
        this.fastAmount = fastAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFastPayStatus() {
        return fastPayStatus;
    }

    public void setFastPayStatus(String fastPayStatus) {
        this.fastPayStatus = fastPayStatus;
    }


    public String getFastpaySwitch() {
        return fastpaySwitch;
    }

    public void setFastpaySwitch(String fastpaySwitch) {
        this.fastpaySwitch = fastpaySwitch;
    }

    public String getFastTimeStatus() {
        return fastTimeStatus;
    }

    public void setFastTimeStatus(String fastTimeStatus) {
        this.fastTimeStatus = fastTimeStatus;
    }

    public String getFastBankDesc() {
        return fastBankDesc;
    }

    public void setFastBankDesc(String fastBankDesc) {
        this.fastBankDesc = fastBankDesc;
    }

    public String getTransMode() {
        return transMode;
    }

    public void setTransMode(String transMode) {
        this.transMode = transMode;
    }

    public String getKjFixedFee() {
        return kjFixedFee;
    }

    public void setKjFixedFee(String kjFixedFee) {
        this.kjFixedFee = kjFixedFee;
    }

}
