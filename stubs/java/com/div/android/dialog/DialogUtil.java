/* Stand-in for the div base framework: factories for CustomDialog (returned un-shown). */
package com.div.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

public class DialogUtil {

    private static final String OK = "确定";
    private static final String CANCEL = "取消";
    private static final String LOADING = "加载中...";

    public static CustomDialog getSingleCustomDialog(Context context, String title, String msg, String btnText,
                                                     View.OnClickListener l) {
        return new CustomDialog(context).setTitles(title).setMessage(msg).setPositiveButton(btnText, l);
    }

    public static CustomDialog getSingleCustomDialog(Context context, int title, int msg, int btnText,
                                                     View.OnClickListener l) {
        return getSingleCustomDialog(context, context.getString(title), context.getString(msg),
                context.getString(btnText), l);
    }

    /** 取消按钮只关闭对话框, 监听器在确定按钮上 */
    public static CustomDialog getDoubleCustomDialog(Context context, String title, String msg, String negText,
                                                     String posText, View.OnClickListener l) {
        return new CustomDialog(context).setTitles(title).setMessage(msg)
                .setNegativeButton(negText, null).setPositiveButton(posText, l);
    }

    public static CustomDialog getDoubleCustomDialog(Context context, String title, String msg,
                                                     View.OnClickListener l) {
        return getDoubleCustomDialog(context, title, msg, CANCEL, OK, l);
    }

    public static CustomDialog getDoubleCustomDialog(Context context, int title, int msg, View.OnClickListener l) {
        return getDoubleCustomDialog(context, context.getString(title), context.getString(msg), l);
    }

    public static CustomDialog getHorizontalProgressDialog(Context context) {
        return getHorizontalProgressDialog(context, LOADING);
    }

    /** 转圈 + 文字; Back 可取消, 点外部不取消 */
    public static CustomDialog getHorizontalProgressDialog(Context context, String msg) {
        CustomDialog dialog = new CustomDialog(context).setView(new ProgressBar(context)).setMessage(msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
