// Stand-in for NoHttp's StringRequest (com.yanzhenjie.nohttp.rest), not served here.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A request whose body is decoded as text, in the charset of the Content-Type or else UTF-8.
 */
public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String parseResponse(Headers responseHeaders, byte[] body) {
        if (body == null || body.length == 0) return "";
        return new String(body, charsetOf(responseHeaders));
    }

    private static Charset charsetOf(Headers responseHeaders) {
        List<String> types = responseHeaders.getValues("Content-Type");
        if (types.size() > 0) {
            for (String part : types.get(0).split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // An unknown charset name falls back to UTF-8.
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
