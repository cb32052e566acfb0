/* Stand-in for the div base framework: runs a Task over HttpURLConnection on a worker thread, callbacks on the main thread. */
package com.div.android.api;

import android.os.Handler;
import android.os.Looper;

import com.div.android.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpTaskUtil {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static HttpTaskUtil instance;

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpTask");
            t.setDaemon(true);
            return t;
        }
    });

    private HttpTaskUtil() {
    }

    public static synchronized HttpTaskUtil getInstance() {
        if (instance == null) {
            instance = new HttpTaskUtil();
        }
        return instance;
    }

    /**
     * Sends the task off the main thread; onComplete (2xx, body verbatim) or onException (any failure)
     * arrives on the main thread. A null task is logged and dropped without a callback.
     */
    public void doHttpTask(final Task task, final RequestCallBack callBack) {
        if (task == null) {
            LogUtils.d("HttpTaskUtil", "doHttpTask: no task");
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = execute(task);
                } catch (Exception e) {
                    LogUtils.d("HttpTaskUtil", task.getTag() + " " + task.getUrl() + " failed: " + e);
                }
                final String result = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (result != null) {
                            callBack.onComplete(result, task.getTag());
                        } else {
                            callBack.onException(task.getTag());
                        }
                    }
                });
            }
        });
    }

    /** @return the body of a 2xx reply, or null for any other status */
    private String execute(Task task) throws IOException {
        Map<String, FileItem> files = task.getAttachments();
        boolean multipart = !files.isEmpty();
        boolean post = task.isPost() || multipart;
        String url = task.getUrl();
        if (!post) {
            url = appendQuery(url, task.params());
        }
        LogUtils.d("HttpTaskUtil", (post ? "POST " : "GET ") + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body;
                if (multipart) {
                    String boundary = "----ABFormBoundary" + System.currentTimeMillis();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipartBody(boundary, task.params(), files);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = formBody(task.params()).getBytes("UTF-8");
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                LogUtils.d("HttpTaskUtil", "HTTP " + code + " for " + task.getTag());
                return null;
            }
            InputStream in = conn.getInputStream();
            String result = new String(readAll(in), "UTF-8");
            in.close();
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /** GET values are appended as given (callers encode them); only characters a URL cannot hold are escaped. */
    private static String appendQuery(String url, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(escapeIllegal(e.getKey())).append('=').append(escapeIllegal(e.getValue()));
        }
        return sb.toString();
    }

    private static String escapeIllegal(String s) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}#".indexOf(c) >= 0) {
                int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
                for (byte b : s.substring(i, end).getBytes("UTF-8")) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, FileItem> files)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, FileItem> e : files.entrySet()) {
            FileItem item = e.getValue();
            if (item == null || item.getFilePath() == null || !new File(item.getFilePath()).isFile()) {
                throw new IOException("missing upload file for " + e.getKey());
            }
            String name = item.getFileName() != null ? item.getFileName() : new File(item.getFilePath()).getName();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + name + "\"\r\nContent-Type: " + contentType(name) + "\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(item.getFilePath());
            out.write(readAll(in));
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
