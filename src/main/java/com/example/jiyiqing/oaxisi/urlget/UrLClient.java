package com.example.jiyiqing.oaxisi.urlget;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP client for the app's server. Paths are relative to UrlVO.Host_Url. Each call returns
 * "success" for HTTP 200 and "failed" for any other status; the body is kept for getInput(). On a
 * failed status or an I/O failure wrongstr is set to the message the screens toast; an I/O failure
 * also throws the exception.
 */
public class UrLClient {
    /**
     * Not cleared by a later success. It keeps the last failure message of this instance.
     */
    public String wrongstr = "";
    /**
     * Overwritten on every reply, including error replies; unchanged when an I/O failure throws.
     */
    private String input = "";

    public String getInput() {
        return input;
    }

    // JSON POST with the stored session cookie
    public String postsendCookiesData(String url, JSONObject json, Context context) throws Exception {
        return send("POST", url, "application/json; charset=utf-8", json.toString(), context, true, false);
    }

    // JSON POST that stores the session cookie of the reply (login)
    public String postCookiesData(String url, JSONObject json, Context context) throws Exception {
        return send("POST", url, "application/json; charset=utf-8", json.toString(), context, false, true);
    }

    // form POST that stores the session cookie of the reply (login)
    public String postFormCookiesData(String url, List<NameValuePair> params, Context context) throws Exception {
        return send("POST", url, "application/x-www-form-urlencoded; charset=utf-8", form(params), context, false, true);
    }

    // form POST with the stored session cookie
    public String postFormsendCookiesData(String url, List<NameValuePair> params, Context context) throws Exception {
        return send("POST", url, "application/x-www-form-urlencoded; charset=utf-8", form(params), context, true, false);
    }

    // GET with the stored session cookie
    public String getSendCookiesData(String url, Context context) throws Exception {
        return send("GET", url, null, null, context, true, false);
    }

    // GET without a cookie
    public String getData(String url, Context context) throws Exception {
        return send("GET", url, null, null, context, false, false);
    }

    private String send(String method, String url, String contentType, String body, Context context,
                        boolean sendCookie, boolean storeCookie) throws IOException {
        try {
            // Encodes the whole URL including the host. ASCII passes through, so existing
            // %-escapes survive.
            HttpURLConnection conn = (HttpURLConnection) new URL(encode(UrlVO.Host_Url + url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            // A connect or read over 10 s throws an IOException and goes through the catch below.
            conn.setReadTimeout(10000);
            if (sendCookie) {
                String cookie = UrlVO.getShareData("JSESSIONID", context);
                // "false" is the value stored for no cookie; in that case the header is left out.
                if (!cookie.equals("false")) {
                    // The stored Set-Cookie text, attributes included, is sent back as it is.
                    conn.setRequestProperty("Cookie", cookie);
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                // Content-Type is set only with a body; GETs send none.
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                // Encoded as UTF-8 to match the charset in the Content-Type.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // The request goes out here; response headers are readable only after this call.
            int status = conn.getResponseCode();
            if (storeCookie) {
                // Stored whatever the status, so a failed login can still replace the cookie.
                String cookie = conn.getHeaderField("set-cookie");
                if (cookie != null && cookie.length() > 0) {
                    UrlVO.saveShareData("JSESSIONID", cookie, context);
                }
            }
            // Error bodies are kept too. A null error stream gives "".
            input = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            conn.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                wrongstr = "网络不给力";
            }
            return status == HttpURLConnection.HTTP_OK ? "success" : "failed";
        } catch (IOException e) {
            wrongstr = "网络不给力";
            // Sets the message and still throws, so callers get both.
            throw e;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static String form(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder form encoding: a space becomes "+", and a null value is sent as an empty
            // one.
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    // Percent-encodes what is not ASCII (city names in query strings), so it reaches the server intact.
    private static String encode(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // ASCII other than space is kept; '%', '?', '&' are not escaped.
            if (c < 128 && c != ' ') {
                sb.append(c);
            } else if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
                sb.append(URLEncoder.encode(url.substring(i, i + 2), "UTF-8"));
                i++;
            } else {
                // URLEncoder writes a space as "+", which a URL does not read as a space, hence
                // %20. Example: "上" becomes "%E4%B8%8A".
                sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
            }
        }
        return sb.toString();
    }
}
