/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: the members the app calls, doing
 * real HTTP with HttpURLConnection on a worker thread and calling back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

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
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int connectTimeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    /** Replies are not cached, so there is nothing to expire. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final RequestParams p = params == null ? new RequestParams() : params;
        callBack.onStart();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = execute(method, url, p);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info.statusCode >= 300) {
                                callBack.onFailure(new HttpException(info.statusCode, info.result), info.result);
                            } else {
                                callBack.onSuccess(info);
                            }
                        }
                    });
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams p) throws IOException {
        String charset = p.getCharset();
        StringBuilder full = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        for (String[] pair : p.getQueryStringParams()) {
            full.append(sep).append(URLEncoder.encode(pair[0], charset)).append('=')
                    .append(pair[1] == null ? "" : URLEncoder.encode(pair[1], charset));
            sep = '&';
        }
        // Like xUtils 2 (which builds the request URI with URIBuilder), characters outside ASCII in a
        // URL the app put together itself go out percent-encoded as UTF-8.
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(new java.net.URI(full.toString()).toASCIIString()).openConnection();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            conn.setDoOutput(true);
            if (p.getFileParams().isEmpty()) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                StringBuilder body = new StringBuilder();
                for (String[] pair : p.getBodyParams()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair[0], charset)).append('=')
                            .append(pair[1] == null ? "" : URLEncoder.encode(pair[1], charset));
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(charset));
                }
            } else {
                writeMultipart(conn, p, charset);
            }
        }
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ResponseInfo<String> info = new ResponseInfo<>();
        info.statusCode = status;
        info.result = in == null ? "" : readAll(in, charset);
        conn.disconnect();
        return info;
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams p, String charset) throws IOException {
        String boundary = "----" + UUID.randomUUID();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (String[] pair : p.getBodyParams()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0]
                        + "\"\r\n\r\n" + (pair[1] == null ? "" : pair[1]) + "\r\n").getBytes(charset));
            }
            for (Map.Entry<String, File> file : p.getFileParams()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                try (InputStream in = new FileInputStream(file.getValue())) {
                    copy(in, out);
                }
                out.write("\r\n".getBytes(charset));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(charset));
        }
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        copy(in, buf);
        in.close();
        return buf.toString(charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
    }
}
