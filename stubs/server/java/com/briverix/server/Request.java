/* Server replacement: one request, with its query, form and multipart parameters and files. */
package com.briverix.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * read fills a Request from an HttpExchange. group is the first path segment and path is the
 * decoded rest. The query is parsed before the body, so a body parameter of the same name wins in
 * params, while all keeps both values. A multipart body is split on its boundary into file parts
 * and text parts, and any other non-empty body is parsed as a URL-encoded form. Bodies are read as
 * ISO-8859-1, so each byte stays one char and file data comes back unchanged.
 */
public class Request {

    public String method;
    /** The URL group: the first path segment (study, file, prac, ice, news, picture). */
    public String group;
    /** The path after the group, e.g. /LoginAction.a or /me/info */
    public String path;
    /** The first query key without a value, e.g. doLogin in LoginAction.a?doLogin&x=1 */
    public String action = "";
    /** Query, form and multipart text parameters together; a later one of the same name wins. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** Every value of each parameter in the order sent (a key repeated, as picIds=1&picIds=2). */
    public final Map<String, List<String>> all = new LinkedHashMap<>();
    /** Every file part in the order sent, a name repeated included (file=a.jpg, file=b.mp3). */
    public final List<Upload> allFiles = new ArrayList<>();
    /** The Host header (127.0.0.1:PORT): for replies that must hold whole URLs. */
    public String host;

    public static class Upload {
        public String fileName;
        public byte[] data;
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    /** Every value sent under name, in order; empty when none. */
    public List<String> getAll(String name) {
        List<String> v = all.get(name);
        return v == null ? new ArrayList<>() : v;
    }

    public int getInt(String name, int fallback) {
        try {
            // A missing parameter throws a NullPointerException here and a non-number throws a
            // NumberFormatException; both give fallback.
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestHeaders().getFirst("Host");
        String raw = ex.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        r.group = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        r.path = slash < 0 ? "/" : decode(raw.substring(slash), "UTF-8");
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String charset = charsetOf(type);
        if (query != null) {
            r.parseForm(query, charset, true);
        }
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), charset);
        } else if (body.length > 0) {
            r.parseForm(new String(body, StandardCharsets.ISO_8859_1), charset, false);
        }
        return r;
    }

    private static String charsetOf(String type) {
        if (type != null && type.toLowerCase().contains("charset=")) {
            return type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        return "UTF-8";
    }

    private void parseForm(String form, String charset, boolean query) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                if (query && action.isEmpty()) {
                    action = decode(pair, charset);
                } else {
                    put(decode(pair, charset), "");
                }
            } else {
                put(decode(pair.substring(0, eq), charset), decode(pair.substring(eq + 1), charset));
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary, String charset) throws UnsupportedEncodingException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int at = text.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), charset);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                Upload u = new Upload();
                u.fileName = fileName;
                u.data = data;
                files.put(name, u);
                allFiles.add(u);
            } else if (name != null) {
                put(name, new String(data, charset));
            }
            at = next + 2;
        }
    }

    private void put(String name, String value) {
        params.put(name, value);
        all.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private static String attr(String head, String name) {
        String key = " " + name + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length();
        return head.substring(s, head.indexOf('"', s));
    }

    private static String decode(String s, String charset) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, charset);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
