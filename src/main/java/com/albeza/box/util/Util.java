/*
 * Stateless static helpers: masking a card-style number, pulling a digit run or tagged text out of
 * strings, building a key/value map from repeated blocks, checking for an installed package, and
 * comparing a device model or the configured POS and app type against fixed values.
 */
package com.albeza.box.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Keeps the first 3 and last 4 characters around four asterisks, so 1234567890123 gives
     * 123****0123; 4 to 6 characters repeat, so 12345 gives 123****2345, and fewer than 4 throws.
     */
    public static String getHideText(String banknumber) {
        String number = banknumber.substring(0, 3)
                + "****"
                + banknumber.substring(banknumber.length() - 4,
                banknumber.length());
        return number;
    }

    /**
     * Keeps the last run of digits and dots whose length is exactly length: for a 123456 b 12.3456
     * c 654321 with length 6 it returns 654321. Dots count toward the length, longer runs are not
     * shortened, and with no match it returns an empty string.
     */
    public static String getDynamicPassword(String input, int length) {
        // 匹配连续的数字和小数点
        Pattern pattern = Pattern.compile("[0-9\\.]+");
        // 定义一个matcher用所有用样式模板匹配过程
        Matcher matcher = pattern.matcher(input);
        String result = "";
        while (matcher.find()) {
            // 取最后一个长度等于 length 的匹配
            if (matcher.group().length() == length) {
                result = matcher.group();
            }
        }
        return result;
    }

    /**
     * 获取 xml 节点内的数据
     */
    public static String getNodeText(String xml, String key) {
        if (xml == null || key == null) {
            return null;
        }
        // For key amount this looks for exactly <amount> and </amount>, so a tag carrying
        // attributes is not found.
        String leftNodeText = "<" + key + ">";
        String rightNodeText = "</" + key + ">";
        return getMiddleText(xml, leftNodeText, rightNodeText);
    }

    public static String getMiddleText(String in, String leftNodeText,
                                       String rightNodeText) {
        // indexOf returns -1 when no right tag follows the left one, which is below the left tag's
        // index, so this last test returns null.
        if (in == null || in.indexOf(leftNodeText) == -1
                || in.indexOf(rightNodeText) == -1
                || in.indexOf(rightNodeText,
                in.indexOf(leftNodeText) + leftNodeText.length()) < in
                .indexOf(leftNodeText)) {
            return null;
        }
        // Takes the text up to the first right tag after the first left tag: <a>1</a><a>2</a>
        // gives 1, and <a><a>x</a></a> gives <a>x.
        return in.substring(
                in.indexOf(leftNodeText) + leftNodeText.length(),
                in.indexOf(rightNodeText,
                        in.indexOf(leftNodeText) + leftNodeText.length()));
    }

    // 找到text中所有匹配组成map
    // regex的常见格式："<card>(.*?)</card>"
    public static Map<String, String> getAllMap(String text, String regex) {
        // The regex needs a capturing group or group(1) throws; a later block with the same key
        // replaces an earlier one, and a block without a key or value tag stores null, so
        // <card><key>k</key></card> maps k to null.
        if (text == null || regex == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String result = matcher.group(1);
            String key = getNodeText(result, "key");
            String value = getNodeText(result, "value");
            map.put(key, value);
        }
        return map;
    }

    // POS 类型 12、13
    public static boolean isDF_Devices() {
        return BaseCons.POSTYPE_DF == ConfigPorperties.getInstance().getPostype()
                || BaseCons.POSTYPE_YLSTSFB_I == ConfigPorperties.getInstance().getPostype();

    }

    /**
     * 检测是否已安装该包名的应用
     */
    public static boolean isMobile_spExist(Context ctx, String packagename) {
        // Stops at the first name equal to packagename ignoring case; on newer Android versions
        // the list holds only packages visible to the app.
        PackageManager manager = ctx.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        boolean find = false;
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo packageInfo = pkgList.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packagename)) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * 存有PIN 密钥的设备
     */
    public static boolean isHavePwdKey(String dividevice) {
        // Exact, case-sensitive match; null returns false because the literal is the receiver of
        // equals.
        return "TY".equals(dividevice) || "ME30".equals(dividevice)
                || "M368".equals(dividevice) || "P84".equals(dividevice);
    }

    public static boolean isSQB(int apptype) {
        return BaseCons.SHENGQIANBAO_VERSION == apptype || BaseCons.SHENGQIANBAO_SHB_VERSION == apptype;
    }


    public static boolean isCJK_SQB() {
        // Same result as isSQB applied to the configured app type, or isCJK.
        return BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype()
                || BaseCons.SHENGQIANBAO_SHB_VERSION == ConfigPorperties.getInstance().getApptype()
                || BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype();
    }

    public static boolean isCJK() {
        return BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype();

    }

}
