/*
 * Validates and converts amount strings, and computes card-payment and withdrawal fees from rates
 * held in the UserData singleton. Every rate string goes through string2Double, so missing or
 * unparsable values become 0 instead of throwing. Results are rounded half up to cents through
 * BigDecimal.
 */
package com.albeza.box.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额校验与手续费计算。费率字段为百分比，UserData 中的值可能为空、null 或 "--"，都按 0 处理。
 */
public class MoneyTools {

    /**
     * 大于 0 且最多两位小数的金额
     */
    public static boolean isAmount(String amount) {
        // Digits are required before any point, so ".5", "1.", "-1" and "1.234" fail. "0.00"
        // passes the pattern but is rejected by the sign check.
        if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?")) {
            return false;
        }
        return new BigDecimal(amount).signum() > 0;
    }

    /**
     * 不能解析时返回 0
     */
    public static double string2Double(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // A placeholder such as "--" throws NumberFormatException here and yields 0.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 扣除刷卡手续费后的到账金额。feeType：0 阶梯费率，1 交易费率（feeCapAmount 大于 0 时为单笔封顶），2 固定手续费
     */
    public static double getSwiperAmount(double totalAmount) {
        UserData userData = UserData.getInstance();
        double fee;
        if ("2".equals(userData.getFeeType())) {
            fee = string2Double(userData.getFeeRate());
        } else if ("1".equals(userData.getFeeType())) {
            // Rate is a percent: 1000 at rate "0.6" gives a fee of 6, and a cap of "5" lowers it
            // to 5.
            fee = totalAmount * string2Double(userData.getFeeRate()) / 100;
            double cap = string2Double(userData.getFeeCapAmount());
            if (cap > 0 && fee > cap) {
                fee = cap;
            }
        } else {
            fee = getLadderFee(userData.getLadderFee(), totalAmount);
        }
        // The fee is rounded to cents before it is subtracted, e.g. a fee of 6.004 on 1000 gives
        // 994.0.
        return round(totalAmount - round(fee));
    }

    /**
     * 阶梯手续费，格式 "0-500 1.0,500-1000 2.0"（区间 手续费，上限为空表示不封顶）；只有一个数字时即为手续费
     */
    private static double getLadderFee(String ladderFee, double amount) {
        if (ladderFee == null || ladderFee.trim().length() == 0) {
            return 0;
        }
        // Items may be separated by ASCII or full-width commas and semicolons, pipes or newlines,
        // with repeats treated as one separator.
        String[] items = ladderFee.trim().split("[,;，；|\\n]+");
        for (String item : items) {
            String[] parts = item.trim().split("\\s+");
            // A lone number is returned at once, even if later items have ranges.
            if (parts.length == 1) {
                return string2Double(parts[0]);
            }
            // Limit -1 keeps a trailing empty part, so "500-" splits into "500" and "" and is
            // treated as having no upper bound.
            String[] range = parts[0].split("-", -1);
            double low = string2Double(range[0]);
            boolean noTop = range.length < 2 || range[1].trim().length() == 0;
            double high = noTop ? 0 : string2Double(range[1]);
            // The lower bound is inclusive and the upper bound exclusive. With "0-500 1.0,500-1000
            // 2.0", 500 takes 2.0 and 1000 matches nothing, so the fee is 0.
            if (amount >= low && (noTop || amount < high)) {
                return string2Double(parts[parts.length - 1]);
            }
        }
        return 0;
    }

    /**
     * T0 提现手续费：到账金额 × 提现费率 + 单笔提现手续费
     */
    public static double getTixianFee(double swiperAmount) {
        UserData userData = UserData.getInstance();
        // E.g. 994 at a rate of "0.5" plus a fixed fee of "2" gives 4.97 + 2 = 6.97.
        double fee = swiperAmount * string2Double(userData.getExtractionRate()) / 100
                + string2Double(userData.getFixedFee());
        return round(fee);
    }

    /**
     * 单笔最小刷卡金额（extractionMinFee），未设置（"--"、空）时为 0
     */
    public static String getMinSwiper() {
        return double2Point(string2Double(UserData.getInstance().getExtractionMinFee()));
    }

    public static String double2Point(double value) {
        return MathUtil.twoNumber(value);
    }

    public static double sub(double v1, double v2) {
        return MathUtil.subtract(v1, v2);
    }

    /**
     * 元转分，如 "12.5" → "1250"
     */
    public static String changeY2F(String yuan) {
        // Throws on null or non-numeric input. Fractions of a cent round half up, e.g. "12.345"
        // becomes "1235".
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
