/* Stand-in for the div base framework: one HTTP request (url, tag, method, ordered params, attachments, signatures). */
package com.div.android.api;

import com.div.android.enc.Md5;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Task {

    private final String url;
    private final int tag;
    private final boolean isPost;
    /** 按加入顺序保存; 同名参数后加入的值覆盖前值 */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private Map<String, FileItem> attachments = new LinkedHashMap<String, FileItem>();

    public Task(String url, int tag, boolean isPost) {
        this.url = url;
        this.tag = tag;
        this.isPost = isPost;
    }

    /** A null value is kept (and sent) as "". */
    public void addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /** A copy of the params added so far, in insertion order. */
    public Map<String, String> getParams() {
        return new LinkedHashMap<String, String>(params);
    }

    /**
     * API 签名: lowerhex(MD5(prefix + "k1=v1&k2=v2..." + suffix)), the pairs sorted by name.
     */
    public String getHMACM(String prefix, String suffix, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return Md5.encode(prefix + sb + suffix);
    }

    /**
     * 快捷支付签名: lowerhex(MD5(value(keys[0]) + value(keys[1]) + ... + suffix)); a missing key counts as "".
     */
    public String getHMACM(String suffix, Map<String, String> params, String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String v = params.get(key);
            sb.append(v == null ? "" : v);
        }
        return Md5.encode(sb + suffix);
    }

    /** 同名附件会被替换 */
    public void addAttachment(String name, FileItem file) {
        attachments.put(name, file);
    }

    public void setAttachments(Map<String, FileItem> files) {
        attachments = files == null ? new LinkedHashMap<String, FileItem>() : new LinkedHashMap<String, FileItem>(files);
    }

    String getUrl() {
        return url;
    }

    int getTag() {
        return tag;
    }

    boolean isPost() {
        return isPost;
    }

    Map<String, String> params() {
        return params;
    }

    Map<String, FileItem> getAttachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return (isPost ? "POST " : "GET ") + url + " tag=" + tag + " params=" + params + " files=" + attachments.keySet();
    }
}
