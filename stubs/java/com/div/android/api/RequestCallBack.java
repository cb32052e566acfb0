/* Stand-in for the div base framework: the callback of an HTTP task (delivered on the main thread). */
package com.div.android.api;

public interface RequestCallBack {

    /** 请求成功: result 为原样的响应体, tag 为 Task 的标志 */
    void onComplete(String result, int tag);

    /** 网络异常、超时或非 2xx 响应 */
    void onException(int tag);
}
