// Stand-in for NoHttp's Request (com.yanzhenjie.nohttp.rest), not served here.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Connections;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request: URL, method, params, headers and an optional JSON body. String params go in
 * the query for GET, and also when a JSON body is set; otherwise a POST sends them as a form, or
 * as multipart/form-data together with the File params when there is any.
 */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod requestMethod;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String jsonBody;
    private Object cancelSign;
    private Object tag;
    private SSLSocketFactory sslSocketFactory;
    private volatile boolean canceled;

    public Request(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    /**
     * The address the request goes to, with the query when the string params travel in it.
     */
    public String url() {
        if (url == null || !paramsInQuery()) return url;
        String query = buildQuery();
        if (query.length() == 0) return url;
        if (url.endsWith("?") || url.endsWith("&")) return url + query;
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    /**
     * Adds a string param; a second add with the same key replaces the value.
     */
    public void add(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /**
     * Adds a file param, sent as a multipart part with the file's name.
     */
    public void add(String key, File file) {
        if (file != null) params.put(key, file);
    }

    /**
     * The params in the order they were added; values are String or File.
     */
    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setUserAgent(String userAgent) {
        addHeader("User-Agent", userAgent);
    }

    /**
     * Sends this text as the body with the type application/json.
     */
    public void setDefineRequestBodyForJson(String json) {
        this.jsonBody = json;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Used for https URLs only.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * A cancelled request delivers nothing to its listener.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Turns the response body into the result.
     */
    protected abstract T parseResponse(Headers responseHeaders, byte[] body);

    /**
     * Sends the request on the calling thread. Any status code counts as an answer and its body
     * is read (from the error stream for 4xx/5xx); only a failure to talk to the server gives a
     * response with an exception.
     */
    Response<T> perform() {
        HttpURLConnection connection = null;
        try {
            connection = Connections.open(url(), requestMethod, headers, sslSocketFactory);
            if (requestMethod == RequestMethod.POST) {
                writeBody(connection);
            }
            int code = connection.getResponseCode();
            Headers responseHeaders = new Headers(connection.getHeaderFields());
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = readAll(in);
            return new Response<>(code, parseResponse(responseHeaders, body), responseHeaders, null);
        } catch (Exception e) {
            return new Response<>(0, null, new Headers(), Connections.toError(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private boolean paramsInQuery() {
        return requestMethod == RequestMethod.GET || jsonBody != null;
    }

    private boolean hasFile() {
        for (Object value : params.values()) {
            if (value instanceof File) return true;
        }
        return false;
    }

    private String buildQuery() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (!(param.getValue() instanceof String)) continue;
            if (builder.length() > 0) builder.append('&');
            builder.append(encode(param.getKey())).append('=').append(encode((String) param.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeBody(HttpURLConnection connection) throws IOException {
        String contentType;
        byte[] body;
        if (jsonBody != null) {
            contentType = "application/json; charset=utf-8";
            body = jsonBody.getBytes("UTF-8");
        } else if (hasFile()) {
            String boundary = "----NoHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
            contentType = "multipart/form-data; boundary=" + boundary;
            body = buildMultipart(boundary);
        } else {
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
            body = buildQuery().getBytes("UTF-8");
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
    }

    private byte[] buildMultipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) type = "application/octet-stream";
                out.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").getBytes("UTF-8"));
                out.write(((String) param.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
