package com.apps.ondemand.common.network;

import android.os.Looper;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.common.interfaces.NetworkCallback;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.google.gson.Gson;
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

/** The network layer under the server calls of J5-J10, J17, J23 and J26: the session cookie, uploads, failures. */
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
    public void verificationCookieIsStoredAndAuthenticatesEachWayTheScreensSendIt() {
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

        // The cookie goes back as a header, by name, and as the bare token the chat sends.
        ApiResponse profile = send(request("GET", "sp/fetch-profile", null, CommonUtils.getHeaders()));
        assertEquals("5551001", json(profile).getAsJsonObject("data").get("phoneNumber").getAsString());
        ApiRequest agree = request("PUT", "sp/agree-terms-privacy", new HashMap<>(), null);
        agree.setCookies(CommonUtils.getCookieMap());
        assertEquals(200, send(agree).getStatusCode());
        ApiRequest services = request("GET", "sp/services", null, null);
        services.setAuthToken(CommonUtils.getAuthToken());
        assertEquals(200, send(services).getStatusCode());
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
