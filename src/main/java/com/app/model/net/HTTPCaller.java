/*
 * Each public call queues a request on a pool of three threads. execute sends the request with
 * HttpURLConnection and returns the body as UTF-8 text, and request turns that text into the given
 * class with JsonUtil and posts the result to the main thread. POST bodies are built in memory,
 * URL-encoded by formBody or multipart by multipartBody. Any failure along the way, from
 * connection errors and non-2xx statuses to parse errors, is logged with the tag and reaches the
 * callback as null.
 */
package com.app.model.net;

import android.os.Handler;
import android.os.Looper;

import com.app.controller.DataCallback;
import com.app.util.LogUtil;
import com.common.json.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求:在后台线程请求,把返回的JSON转成对象,在主线程回调;任何失败都回调null
 */
public class HTTPCaller {
    /**
     * Separates the parts of a multipart body; it must match the boundary named in the
     * Content-Type header.
     */
    private static final String BOUNDARY = "----HTTPCallerBoundary";
    private static HTTPCaller instance = null;
    /**
     * At most three requests run at once; the rest wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily on first use and shared after that.
     */
    public static HTTPCaller Instance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    public <T> void get(Class<T> cls, String tag, String url, Map<String, String> headers, DataCallback<T> callback) {
        // A GET sends no body, so any query string must already be part of url.
        request(cls, tag, url, "GET", headers, null, false, callback);
    }

    public <T> void post(Class<T> cls, String tag, String url, Map<String, String> headers,
                         List<NameValuePair> params, DataCallback<T> callback) {
        request(cls, tag, url, "POST", headers, params, false, callback);
    }

    /**
     * 以multipart/form-data提交,值是本地文件路径的参数作为文件上传
     */
    public <T> void postFile(Class<T> cls, String tag, String url, Map<String, String> headers,
                             List<NameValuePair> params, Object extra, DataCallback<T> callback) {
        // The same as post, except that the body is built as multipart.
        request(cls, tag, url, "POST", headers, params, true, callback);
    }

    private <T> void request(final Class<T> cls, final String tag, final String url, final String method,
                             final Map<String, String> headers, final List<NameValuePair> params,
                             final boolean multipart, final DataCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    // Parsing runs here on the worker thread, so only the finished object crosses
                    // to the main thread.
                    result = JsonUtil.fromJson(execute(url, method, headers, params, multipart), cls);
                } catch (Exception e) {
                    // Catching Exception covers network, HTTP status and JSON errors alike; each
                    // one leaves result null.
                    LogUtil.error("HTTPCaller", tag + " " + url + " " + e);
                }
                final T data = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the request still runs, but its result is dropped.
                        if (callback != null) {
                            callback.dataCallback(data);
                        }
                    }
                });
            }
        });
    }

    private String execute(String url, String method, Map<String, String> headers,
                           List<NameValuePair> params, boolean multipart) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        // Connecting may take 15 s and each read may wait 30 s before it times out.
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            byte[] body = multipart ? multipartBody(params) : formBody(params);
            // Content-Type is set before getOutputStream is called, because request headers cannot
            // change once the output stream is open.
            connection.setRequestProperty("Content-Type", multipart
                    ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        // Integer division gives the status class: 200 and 204 pass, while 302 and 404 become an
        // exception.
        if (connection.getResponseCode() / 100 != 2) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        // The body is decoded as UTF-8 whatever charset the response names.
        String text = new String(readAll(connection.getInputStream()), "UTF-8");
        connection.disconnect();
        return text;
    }

    private byte[] formBody(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                // An ampersand goes before every pair except the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names and values are percent-encoded as UTF-8 and a null value becomes empty, so
                // the pairs (q, "a b") and (n, null) give "q=a+b&n=".
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private byte[] multipartBody(List<NameValuePair> params) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (NameValuePair p : params) {
                // A value is uploaded as a file only when it is the path of an existing regular
                // file; any other value, including a path that does not exist, is sent as text.
                File file = p.getValue() == null ? null : new File(p.getValue());
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"").getBytes("UTF-8"));
                if (file != null && file.isFile()) {
                    out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The whole file is read into memory, and readAll closes its stream.
                    out.write(readAll(new FileInputStream(file)));
                } else {
                    // For a text field named key with value v, the part is the boundary line, a
                    // Content-Disposition header naming key, a blank line, then v.
                    out.write(("\r\n\r\n" + (p.getValue() == null ? "" : p.getValue())).getBytes("UTF-8"));
                }
                // The CRLF that ends each part's content comes before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing boundary has "--" after it as well; an empty or null list gives only this
        // line.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * 读出流中的全部内容并关闭它
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; any shorter read is copied only up to its n
        // bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
