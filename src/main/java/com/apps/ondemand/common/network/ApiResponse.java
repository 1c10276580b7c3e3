package com.apps.ondemand.common.network;

/**
 * The outcome of one ApiRequest as handed back by ApiTask.
 */
public class ApiResponse {

    private final String url;
    private final int statusCode;
    private final String body;
    private final String message;
    private final boolean tracking;

    public ApiResponse(String url, int statusCode, String body, String message, boolean tracking) {
        this.url = url;
        this.statusCode = statusCode;
        this.body = body;
        this.message = message;
        this.tracking = tracking;
    }

    /**
     * The URL exactly as given to the ApiRequest, without the query string built from GET
     * params, so screens can compare it with the URL they stored.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The HTTP status, or -1 when no answer was received.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The raw response text; empty when nothing was read.
     */
    public String getBody() {
        return body;
    }

    /**
     * The HTTP reason phrase, or the error text when the request failed.
     */
    public String getMessage() {
        return message;
    }

    public boolean isTracking() {
        return tracking;
    }
}
