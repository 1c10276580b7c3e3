package com.apps.ondemand.common.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one HTTP call for ApiTask. The method is "GET" (the default), "POST", "PUT" or
 * "IMAGE", a multipart upload of the local file at params "path".
 */
public class ApiRequest {

    private final String url;
    private String method = "GET";
    private Map<String, Object> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private long timeout = 30 * 1000L;
    private boolean tracking = false;

    public ApiRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * For GET the params become the query string; for POST and PUT they are the JSON body.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    /**
     * Sends the given cookies as one Cookie header, e.g. "sid=abc; lang=en".
     */
    public void setCookies(Map<String, String> cookies) {
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (cookie.length() > 0)
                cookie.append("; ");
            cookie.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (cookie.length() > 0)
            headers.put("Cookie", cookie.toString());
    }

    /**
     * Sends the session token in the Authorization header instead of a cookie.
     */
    public void setAuthToken(String token) {
        headers.put("Authorization", token);
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Connect and read timeout in milliseconds; 30 s unless set.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Only carried through to ApiResponse.isTracking, so a screen can tell its requests apart.
     */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
