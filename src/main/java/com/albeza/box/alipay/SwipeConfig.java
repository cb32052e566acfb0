/*
 * Collects the constants that tie device models, Bluetooth names and UI events together. The
 * device strings are passed to driver factories and matched as prefixes or substrings against
 * discovered Bluetooth names in PayMangerUtil. The _CN strings are display labels, and the
 * integers are the what codes given to UINotifyListener.onUINotify.
 */
package com.albeza.box.alipay;

public class SwipeConfig {
    public static final String Device_SPOS = "spos";
    public static final String Device_SPOS2 = "spos2";
    public static final String Device_TY = "TY";
    public static final String Device_M188 = "M188";
    public static final String Device_M368 = "M368";
    public static final String Device_M198 = "M198";
    public static final String Device_TY63250 = "TY63250";
    public static final String Device_TY63256 = "TY63256";
    public static final String Device_TY633 = "TY633";
    public static final String Device_ME15 = "ME15";
    public static final String Device_ME30 = "ME30";
    public static final String Device_ME30_SIGN = "NEW_LAND_ME30";
    public static final String Device_SAIFU_P27 = "P27";
    public static final String Device_SAIFU_P8 = "P84";

    /**
     * Same value as Device_SAIFU_P27.
     */
    public static final String Device_SAIFU_P27_BLUE = "P27";
    /**
     * Device_SAIFU_P8 (P84) is the model passed to the driver for tag 11. This shorter value is
     * the substring searched for in Bluetooth names, so any name containing P84 also matches.
     */
    public static final String Device_SAIFU_P8_BLUE = "P8";
    //超级刷
    public static final String Device_SPOS_MODEL = "SPOS";
    //超级快X
    public static final String Device_ME15_MODEL = "ME15";
    //巅付蓝牙类2
    public static final String Device_TY_MODEL = "TY";
    //超级快
    public static final String Device_M188_MODEL = "M188";
    //超级快B
    public static final String Device_M198_BLUE = "M198";
    //M368
    public static final String Device_M368_BLUE = "M368";
    //超级刷II
    public static final String Device_SPOS2_MODEL = "SPOS_2";
    //超级快T
    public static final String Device_TY63250_MODEL = "TY63250";
    //超级快T
    public static final String Device_TY63256_MODEL = "TY63256";
    //超级快T
    public static final String Device_TY633_MODEL = "TY633";
    //巅付蓝牙类1
    public static final String Device_ME30_MODEL = "ME30";
    //巅付蓝牙类2 蓝牙名
    public static final String Device_TY_BLUE = "YPOS_10";
    //巅付蓝牙类1 蓝牙名
        public static final String Device_ME30_BLUE = "YPOS_8";
    //巅付蓝牙类1 蓝牙名minipos
    public static final String Device_ME30_MiniPOS_BLUE = "MiniPOS";


    /**
     * Labels are not unique: the three TY63250, TY63256 and TY633 entries share one label, so a
     * label cannot be mapped back to a single model.
     */
    public static final String Device_SPOS_CN = "超级刷";
    public static final String Device_M188_CN = "超级快";
    public static final String Device_ME15_CN = "超级快X";
    public static final String Device_TY_CN = "巅付蓝牙类2";
    public static final String Device_M198_CN = "超级快B";
    public static final String Device_M368_CN = "M368";
    public static final String Device_ME30_CN = "巅付蓝牙类1";
    public static final String Device_SPOS2_CN = "超级刷II";
    public static final String Device_TY63250_CN = "超级快T";
    public static final String Device_TY63256_CN = "超级快T";
    public static final String Device_TY633_CN = "超级快T";
    public static final String Device_SAIFU_P8_CN = "P84";


    /**
     * Sent by PayMangerUtil only when the headset jack is unplugged, with a null object.
     */
    public static final int audio_208 = 208;

    //蓝牙事件
    public static final int blue_200 = 200;
    /**
     * Bluetooth receiver codes: 200 device found, with the BluetoothDevice as object; 203 adapter
     * state changed; 204 discovery finished; 205 discovery started; 206 ACL disconnect; 207 ACL
     * connect. All codes except 200 carry a null object.
     */
    public static final int blue_203 = 203;
    public static final int blue_204 = 204;
    public static final int blue_205 = 205;
    public static final int blue_206 = 206;
    public static final int blue_207 = 207;


    /**
     * Driver callback codes. None of their values repeats another constant here or falls in the
     * 200 to 208 range, so one onUINotify can switch on every code without ambiguity.
     */
    public static final int loading_start = 0;
    public static final int loading_end = 1;
    public static final int insertPlug = 2;
    public static final int pullPlug = 3;
    public static final int getksn = 6;
    public static final int destroy = 7;
    public static final int blue_disconnect = 12;
    public static final int open_device_ok = 13;
    public static final int blue_stop_search = 14;

    public static final int swiper_ing = 9;
    public static final int swiper_ok = 8;


    /**
     * Codes 100 to 104 sit between the small callback codes and the 200 range; the three below
     * return to the small range, using 16, 10 and 15, which no other constant takes.
     */
    public static final int do_task_sign = 100;
    public static final int do_task_bind_device = 101;
    public static final int bind_device_succ = 102;
    public static final int bind_device_err = 103;
    public static final int connect_ok = 104;
    public static final int device_sign_fail = 16;
    public static final int device_error = 10;

    public static final int no_device = 15;
}
