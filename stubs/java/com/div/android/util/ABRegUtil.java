/* Stand-in for the div base framework: regular-expression check. */
package com.div.android.util;

import java.util.regex.Pattern;

public class ABRegUtil {

    /** 整串匹配; null 返回 false */
    public static boolean isRegiest(CharSequence input, String regex) {
        return input != null && regex != null && Pattern.matches(regex, input);
    }
}
