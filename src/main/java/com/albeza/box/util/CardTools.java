/*
 * Validates mobile numbers, bank card numbers and national ID numbers, masks phone numbers, and
 * picks a bank icon by name. Every method is static except checkCard, which is why the lazy
 * singleton exists. checkCard returns the inverse of the private ID check, and that check uses
 * isBirthday for the embedded date.
 */
package com.albeza.box.util;

import com.albeza.box.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 银行卡号、身份证号、手机号校验
 */
public class CardTools {

    /**
     * These are parallel tables for the 18-digit check: the first 17 digits are weighted by
     * ID_WEIGHT, and the sum modulo 11 indexes ID_CHECK to give the expected last character.
     */
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static CardTools instance;

    public static synchronized CardTools getInstance() {
        if (instance == null) {
            instance = new CardTools();
        }
        return instance;
    }

    /**
     * 手机号：1 开头的 11 位数字（与登录页规则一致，第二位 3-8）
     */
    public static boolean mobile(String phone) {
        return phone != null && phone.matches("1[3-8]\\d{9}");
    }

    /**
     * 银行卡号：13-19 位数字且通过 Luhn 校验
     */
    public static boolean isBankCardNo(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Walks from the rightmost digit, doubling every second one; a doubled value above 9 loses
        // 9, so 7 becomes 14 and then 5. For "4111111111111111" the sum is 8 + 14 + 8 = 30, which
        // passes.
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int n = cardNo.charAt(i) - '0';
            if (doubled) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * 身份证号校验（15 位或 18 位，出生日期、校验位）。
     * 注意：返回 true 表示号码有误，合法的身份证号返回 false（调用处以 !checkCard 作为通过）。
     */
    public boolean checkCard(String idNo) {
        return !isIdCardNo(idNo);
    }

    private static boolean isIdCardNo(String idNo) {
        if (idNo == null) {
            return false;
        }
        if (idNo.matches("\\d{15}")) {
            // A 15-digit number carries a two-digit year and no check digit, so only the date is
            // checked, with "19" prefixed: "850101" becomes "19850101".
            return isBirthday("19" + idNo.substring(6, 12));
        }
        if (!idNo.matches("\\d{17}[0-9Xx]") || !isBirthday(idNo.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ID_WEIGHT[i];
        }
        // For example, a weighted sum of 189 gives 189 % 11 = 2, so the last character must be
        // 'X'. A lowercase 'x' also passes through toUpperCase.
        return ID_CHECK[sum % 11] == Character.toUpperCase(idNo.charAt(17));
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Without strict parsing, "19990231" would roll over to a March date and pass; strict mode
        // makes it throw, so the method returns false.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // The future check and a plain string comparison keep only dates from 1900 up to
            // today; for example, "18991231" sorts before "1900" and fails.
            return date.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("1900") >= 0;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 手机号中间四位显示为 *，如 138****5678；过短时原样返回
     */
    public static String hidePhoneNumWithStar(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 7) {
            return phone;
        }
        // The stars are inserted between the first three and last four characters, so the middle
        // four are covered exactly only for an 11-digit number.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 按银行名称中的关键字取银行图标，顺序与银行卡列表一致；未知银行用应用图标
     */
    public static int getBankIconId(String bankName) {
        if (bankName == null) {
            return R.drawable.icon_logo;
        }
        String[] keys = {"北京", "渤海", "东莞", "工商", "光大", "广发", "广州", "华夏", "建设", "江苏", "交通", "民生",
                "宁波", "农业", "平安", "浦发", "上海", "农村发展", "兴业", "邮政", "招商", "浙商", "中国", "中信"};
        int[] icons = {R.drawable.icon_bank_bjyh, R.drawable.icon_bank_bhyh, R.drawable.icon_bank_dwyh,
                R.drawable.icon_bank_gsyh, R.drawable.icon_bank_gdyh, R.drawable.icon_bank_gfyh,
                R.drawable.icon_bank_gzyh, R.drawable.icon_bank_hxyh, R.drawable.icon_bank_jsyh,
                R.drawable.icon_bank_jsyh1, R.drawable.icon_bank_jtyh, R.drawable.icon_bank_msyh,
                R.drawable.icon_bank_nbyh, R.drawable.icon_bank_nyyh, R.drawable.icon_bank_payh,
                R.drawable.icon_bank_pfyh, R.drawable.icon_bank_shyh, R.drawable.icon_bank_ncfzyh,
                R.drawable.icon_bank_xyyh, R.drawable.icon_bank_yzcc, R.drawable.icon_bank_zsyh,
                R.drawable.icon_bank_zsyh2, R.drawable.icon_bank_zgyh, R.drawable.icon_bank_zxyh};
        for (int i = 0; i < keys.length; i++) {
            // The first key found anywhere in the name wins, so order matters: "中国建设银行" matches
            // "建设" before "中国" is reached. The two arrays must stay the same length and aligned.
            if (bankName.contains(keys[i])) {
                return icons[i];
            }
        }
        return R.drawable.icon_logo;
    }
}
