/*
 * Sends an ApiTask to a loopback port where no server listens and checks that the failure still
 * reaches onResponse, on the main thread, with status code -1 and the request's URL. The callback
 * stores its response in a one-element array, which the await lambda polls; the array is needed
 * because an inner class can only read final locals.
 */
package com.apps.ondemand.common.network;

import android.os.Looper;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.common.interfaces.NetworkCallback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The network layer's failure path under every server call: a server that cannot be reached still answers the screen. */
public class ApiTaskTest extends AppTest {

    @Test
    public void unreachableServerReachesTheCallbackOnTheMainThreadWithItsUrl() {
        final ApiResponse[] result = new ApiResponse[1];
        new ApiTask(null, new NetworkCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // The message names the failure if the callback runs on any thread other than the
                // main looper's.
                assertTrue("callback off the main thread", Looper.myLooper() == Looper.getMainLooper());
                result[0] = response;
            }

            @Override
            public void onCancelled(ApiResponse response) {
                // Any cancellation fails the test, so a failed request must come back through
                // onResponse.
                fail("cancelled");
            }

            @Override
            public boolean isConnected() {
                return true;
            }
        }).execute(new ApiRequest("http://127.0.0.1:1/sp/fetch-profile"));
        await(() -> result[0] != null);
        assertEquals(-1, result[0].getStatusCode());
        assertEquals("http://127.0.0.1:1/sp/fetch-profile", result[0].getUrl());
    }
}
