package com.apps.ondemand.common.utils;

/**
 * Server addresses. Each is a system property with a default on this machine, where the
 * stand-in backend listens, so no run reaches an outside address.
 */
public final class ApiUrls {

    public static final String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:8686/");

    public static final String SOCKET_URL = System.getProperty("socket.url", "http://127.0.0.1:8687");

    public static final String DIRECTIONS_URL = System.getProperty("directions.url", "http://127.0.0.1:8686/maps/api/directions/json");

    private ApiUrls() {
    }

    /**
     * Joins the base URL and a relative path such as "sp/job/listing?listType=1". The result is
     * always the same for the same path, so screens can rebuild it to match a response.
     */
    public static String buildUrl(String path) {
        return BASE_URL + path;
    }
}
