package com.apps.ondemand.common.network;

import android.os.Looper;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.common.interfaces.NetworkCallback;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The network layer under every server call of J3-J10, J12 and J17-J26: session, query, body, upload, failures. */
public class ApiTaskTest extends AppTest {

    /** Runs the request through ApiTask as the screens do and gives the response the callback got on the main thread. */
    private static ApiResponse send(ApiRequest request) {
        final ApiResponse[] result = new ApiResponse[1];
        new ApiTask(null, new NetworkCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                assertTrue("callback off the main thread", Looper.myLooper() == Looper.getMainLooper());
                result[0] = response;
            }

            @Override
            public void onCancelled(ApiResponse response) {
                fail("cancelled");
            }

            @Override
            public boolean isConnected() {
                return true;
            }
        }).execute(request);
        await(() -> result[0] != null);
        return result[0];
    }

    private static ApiRequest request(String method, String path, Map<String, Object> params, Map<String, String> headers) {
        ApiRequest request = new ApiRequest(ApiUrls.buildUrl(path));
        request.setMethod(method);
        if (params != null) request.setParams(params);
        if (headers != null) request.setHeaders(headers);
        return request;
    }

    private static JsonObject json(ApiResponse response) {
        return JsonParser.parseString(response.getBody()).getAsJsonObject();
    }

    @Test
    public void verificationCookieAuthenticatesLaterCallsInEachWayTheScreensSendIt() {
        Map<String, Object> who = new HashMap<>();
        who.put("countryCode", "+372");
        who.put("phoneNumber", "5551001");
        who.put("userType", "sp");
        call("POST", "sign-up/send-verification-code", new Gson().toJson(who), null);
        who.put("code", control("code", "countryCode", "+372", "phoneNumber", "5551001").get("verificationCode").getAsString());
        who.put("deviceType", "android");
        who.put("deviceToken", "t");
        ApiResponse verified = send(request("POST", "sign-up/verify-verification-code", who, CommonUtils.getJsonHeaders()));
        assertEquals(200, verified.getStatusCode());
        String cookie = AppPreferences.getInstance().getString("cookie", "");
        assertTrue(cookie, cookie.matches("[^=;\\s]+=[^;\\s]+"));

        // Cookie header: a JsonArray param reaches the server as the list of chosen services.
        JsonArray services = new JsonArray();
        for (String[] s : new String[][]{{"svc1", "25.5"}, {"svc3", "30"}}) {
            JsonObject service = new JsonObject();
            service.addProperty("serviceId", s[0]);
            service.addProperty("serviceHourlyRate", Double.parseDouble(s[1]));
            services.add(service);
        }
        Map<String, Object> chosen = new HashMap<>();
        chosen.put("selectedServices", services);
        assertEquals(1, json(send(request("POST", "sp/select-services", chosen, CommonUtils.getHeaders()))).get("success").getAsInt());

        // Cookies by name, as the terms agreement sends them.
        ApiRequest agree = request("PUT", "sp/agree-terms-privacy", new HashMap<>(), null);
        agree.setCookies(CommonUtils.getCookieMap());
        assertEquals(1, json(send(agree)).get("success").getAsInt());

        // The bare token, as the chat sends it.
        ApiRequest list = request("GET", "sp/services", null, null);
        list.setAuthToken(CommonUtils.getAuthToken());
        ApiResponse listed = send(list);
        assertEquals(200, listed.getStatusCode());
        Map<String, Double> rates = new HashMap<>();
        for (JsonElement e : json(listed).getAsJsonObject("data").getAsJsonArray("services")) {
            JsonObject service = e.getAsJsonObject();
            if (service.get("isSelected").getAsBoolean())
                rates.put(service.get("_id").getAsString(), service.get("serviceHourlyRate").getAsDouble());
        }
        assertEquals(2, rates.size());
        assertEquals(25.5, rates.get("svc1"), 0.001);
        assertEquals(30, rates.get("svc3"), 0.001);
    }

    @Test
    public void getParamsGoIntoTheQueryWhileTheResponseKeepsTheGivenUrl() throws Exception {
        signIn("5551002");
        Map<String, Object> week = new HashMap<>();
        week.put("weekNumber", 10);
        week.put("year", 2024);
        ApiRequest request = request("GET", "sp/job/weekly-earning", week, CommonUtils.getHeaders());
        ApiResponse response = send(request);
        assertEquals(ApiUrls.buildUrl("sp/job/weekly-earning"), response.getUrl());
        assertEquals("03 Mar - 09 Mar 2024", json(response).getAsJsonObject("data").get("weekTitle").getAsString());
    }

    @Test
    public void imageUploadGivesTheUrlOfTheStoredFile() throws Exception {
        signIn("5551003");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(photo.toPath(), bytes);
        Map<String, Object> params = new HashMap<>();
        params.put("path", photo.getAbsolutePath());
        ApiResponse response = send(request("IMAGE", "sp/upload-license-images", params, CommonUtils.getHeaders()));
        String url = json(response).getAsJsonObject("data").get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void failuresReachTheCallbackWithTheirStatus() {
        ApiResponse expired = send(request("GET", "sp/fetch-profile", null, CommonUtils.getHeaders()));
        assertEquals(401, expired.getStatusCode());
        assertEquals(0, json(expired).get("success").getAsInt());

        ApiRequest unreachable = new ApiRequest("http://127.0.0.1:1/sp/fetch-profile");
        ApiResponse refused = send(unreachable);
        assertEquals(-1, refused.getStatusCode());
        assertEquals("http://127.0.0.1:1/sp/fetch-profile", refused.getUrl());
    }
}
