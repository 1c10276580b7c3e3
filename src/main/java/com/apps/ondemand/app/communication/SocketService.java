package com.apps.ondemand.app.communication;

import a.b.b.e;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.h;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.LocData;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.NotificationHelper;
import com.google.android.gms.common.api.f;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.a.c_2;
import com.google.android.gms.location.d;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Services used to implement socket connectivity
 * Executed separately to support background functionalities
 */
public class SocketService extends Service implements f.b_2, f.c_2, d {
    public int bindCount = 0;
    LocData locData;
    private f apiClient;
    private LocalBinder binder = new LocalBinder();
    private e socket = null;
    private boolean connected = false;
    public boolean connecting = false;
    public boolean locationRequested = false;
    private int state = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        if (socket != null)
            connected = socket.f();
        if (socket == null)
            createSocket();
        else if (!isSocketConnected() && !connecting)
            socket.b();

        locData = new LocData();
        // On Android 8.0 and later the channel must exist before the notification is posted, and
        // startForeground must be called soon after the service is started in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //If on Oreo then notification required a notification channel.
            Notification.Builder notificationBuilder = new Notification.Builder(this, "apps.tradesman.worker")
                    .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.foreground_service_desc))
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(createNotificationChannel2(getBaseContext()));
            Notification serviceNotification = notificationBuilder.build();
            // The same id 10000 is used in onStartCommand, so that call replaces this notification
            // instead of adding a second one.
            startForeground(10000, serviceNotification);
        } else {
            startForeground(10000, new h.d(this, "apps.tradesman.worker")
                    .a(getString(R.string.app_name))
                    .b(getString(R.string.foreground_service_desc))
                    .b(0)
                    .a(true)
                    .b());
        }
    }

    private boolean online = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("is_online_extra_key"))
            online = intent.getBooleanExtra("is_online_extra_key", false);
        else
            online = false;

        online = UserPrefs.isOnline();

        if (socket != null) {
            connected = socket.f();
            if (!isSocketConnected() && !connecting)
                socket.b();
        } else
            createSocket();
        if (isSocketConnected()) {
            // The flag is reset so that requestLocationUpdates does not return early and registers
            // again after the socket has connected.
            locationRequested = false;
            connectLocationApi();
        }

        if (online) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //If on Oreo then notification required a notification channel.
                Notification.Builder notificationBuilder = new Notification.Builder(this, "apps.tradesman.worker")
                        .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.foreground_service_desc))
                        .setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(createNotificationChannel2(getBaseContext()));
                Notification serviceNotification = notificationBuilder.build();
                startForeground(10000, serviceNotification);
            } else {
                startForeground(10000, new h.d(this, "apps.tradesman.worker")
                        .a(getString(R.string.app_name))
                        .b(getString(R.string.foreground_service_desc))
                        .b(0)
                        .a(true)
                        .b());
            }
        } else {
            // When offline the service leaves the foreground state and its notification is
            // removed.
            stopForeground(true);
        }

        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return START_NOT_STICKY;
    }

    private static NotificationChannel createNotificationChannel2(Context context) {
        // Callers only reach this method on API 26 and later, so the null return is not passed to
        // the notification manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Notification channels are only supported in SDK 26+
            return null;
        }
        CharSequence name = context.getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel("apps.tradesman.worker", name, NotificationManager.IMPORTANCE_HIGH);

        return channel;
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        bindCount = 0;
        // Returning true makes the system call onRebind for later binds, which is where bindCount
        // is incremented again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
        super.onRebind(intent);
        bindCount++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket is stopped first, then location updates, which also drops the API client.
        stopSocket2();
        stopLocationUpdates();
        Log.e("SocketService", "Stop Successfully");
    }

    private a.b.c.a_2.a_3 messageListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            // The first argument must be a JSONObject holding socket.resource. Only JSONException
            // is caught, so a payload of another type throws out of the handler.
            final JSONObject data = (JSONObject) args[0];

            try {
                Log.e("SocketService", "messageSendingToReceiverKey" + data.toString());
                String resource = data.getJSONObject("socket").getJSONObject("resource").toString();
                // jobId, message and title are all required. If any is missing, the event is
                // logged and dropped without a broadcast or notification.
                String jobId = data.getJSONObject("socket").getJSONObject("resource").getString("jobId");
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                String title = data.getJSONObject("socket").getJSONObject("resource").getString("title");
                broadcastOrNotify("messageSendingToReceiverKey", jobId, title, resource);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private a.b.c.a_2.a_3 offerListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                Log.e("SocketService", "userSendOffer" + data.toString());
                String jobId = data.getJSONObject("socket").getJSONObject("resource").getString("jobId");
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("userSendOffer", jobId, message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private a.b.c.a_2.a_3 cancelListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                Log.e("SocketService", "userCancelJob" + data.toString());
                String jobId = data.getJSONObject("socket").getJSONObject("resource").getString("jobId");
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("userCancelJob", jobId, message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private a.b.c.a_2.a_3 approvedListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                // The verified flag is stored before the payload is parsed, so it changes even
                // when the message is missing.
                UserPrefs.setVerifiedByAdmin(true);
                Log.e("SocketService", "adminApprovedAccount" + data.toString());
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("adminApprovedAccount", "", message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private a.b.c.a_2.a_3 rejectedListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                // The flag is cleared before parsing, so it changes even if the payload is
                // malformed.
                UserPrefs.setVerifiedByAdmin(false);
                Log.e("SocketService", "adminRejectedAccount" + data.toString());
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("adminRejectedAccount", "", message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private a.b.c.a_2.a_3 completeListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                Log.e("SocketService", "adminCompleteJob" + data.toString());
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("adminCompleteJob", "", message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private a.b.c.a_2.a_3 disconnectListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            // Handlers are removed on disconnect so the next connect can attach them exactly once.
            removeConnectionListeners();
            connected = false;
            connecting = false;
            Log.e("SocketService", "Disconnected Successfully");
        }
    };

    private a.b.c.a_2.a_3 connectListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {

            // Listeners are attached only on the first connect event after a disconnect, so
            // repeated connect events do not register the same handlers twice. The disconnect
            // listener clears the flag so that the next connect re-adds them.
            if (!connected)
                addConnectionListeners();
            connected = true;
            connecting = false;
            connectLocationApi();
        }
    };

    private a.b.c.a_2.a_3 errorListener = new a.b.c.a_2.a_3() {
        @Override
        public void a(Object... args) {
            // Clearing the connecting flag lets the next isSocketReady or onStartCommand start a
            // new attempt.
            connecting = false;
            Log.e("SocketService", "Connection Failed " + args.toString());
        }
    };

    private void createSocket() {
        try {

            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            a.b.b.b_2.a_2 mOptions = new a.b.b.b_2.a_2();
            mOptions.a = true;
            try {
                SSLContext mySSLContext = null;
                // If TLS setup throws, the failure is only logged. The options then carry no SSL
                // context or verifier and the connection proceeds anyway.
                try {
                    mySSLContext = SSLContext.getInstance("TLS");
                    // Default trust managers validate the server certificate
                    mySSLContext.init(null, null, null);
                    mOptions.v = mySSLContext;
                    mOptions.w = hostnameVerifier;
                } catch (KeyManagementException e) {
                    Log.e("Exception", e.toString());
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e("Exception", e.toString());
            }


            mOptions.h = 5000L;

            // URISyntaxException is rethrown unchecked below, so a malformed URL fails service
            // startup instead of leaving socket null.
            socket = a.b.b.b_2.a("https://api.example", mOptions);
            connectSocket2();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private void connectSocket2() {
        try {

            socket.e().a("transport", new a.b.c.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    // This is a Transport object
                    final a.b.d.a.d transport = (a.b.d.a.d) args[0];
                    // Adds the stored session cookie to the transport's request headers
                    transport.a("requestHeaders", new a.b.c.a_2.a_3() {
                        @Override
                        public void a(Object... args) {
                            @SuppressWarnings("unchecked")
                            Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                            String tempCookie = AppPreferences.getInstance().getString("cookie", "");
                            // Both headers are added only when a cookie is stored. With an empty
                            // cookie neither Cookie nor appType is sent.
                            if (CommonUtils.isNotEmpty(tempCookie)) {
                                headers.put("Cookie", Arrays.asList(tempCookie));
                                headers.put("appType", Arrays.asList("android"));
                                Log.d("SocketService", "Cookie header added");
                            }
                        }
                    });
                }
            });

            socket.b();
            connecting = true;
            socket.a("connect", connectListener);
            socket.a("connect_error", errorListener);
            socket.a("connect_timeout", errorListener);
            socket.a("error", errorListener);
            socket.a("connecting", new a.b.c.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    connecting = true;
                }
            });
            Log.e("SocketService", "Connection Success connectSocket()");

            socket.a("disconnect", disconnectListener);

        } catch (Exception e) {
            connecting = false;
            connected = false;
            e.printStackTrace();
        }
    }

    public void stopSocket2() {
        if (socket != null) {
            socket.d();
            removeConnectionListeners();
            socket.c("connect", connectListener);
            socket.c("disconnect", disconnectListener);
            socket.c("connect_error", errorListener);
            socket.c("connect_timeout", errorListener);
            socket.c("error", errorListener);
            socket.b("connecting");
            // The flags are reset here because the disconnect listener has been detached above and
            // cannot clear them.
            connected = false;
            connecting = false;
            Log.e("SocketService", "Stop Successfully stopSocket()");
        }
    }

    /**
     * This does nothing when no socket exists yet. The ack is only logged.
     */
    public void emit(String event, JSONObject data) {
        if (socket != null)
            socket.a(event, data, new a.b.b.a_2() {
                @Override
                public void a(Object... args) {
                    if (args.length > 0) {
                        Log.e("LOCATION_UPDATE", "call: " + args.toString());
                    }
                }
            });
    }

    /**
     * Every call appends the point to the cache and, when the socket is ready, sends the whole
     * cached list in one payload. The cache is cleared only when the ack arrives with arguments.
     * If the socket is not ready, the point stays cached for the next send.
     */
    public void sendLocation(String event, Map<String, Double> location, boolean isFromFusedApi) {
        flushPending = isFromFusedApi;

        try {
            cacheLocation(location);
            locData.setSpProfileId(UserPrefs.getId());
            com.google.a.e gson = new com.google.a.e();
            String locationData = gson.a(locData);
            JSONObject jsonObj = new JSONObject(locationData);
            if (isSocketReady()) {
                Log.e("SocketService", jsonObj.toString());
                socket.a(event, jsonObj, new a.b.b.a_2() {
                    @Override
                    public void a(Object... args) {
                        if (args.length > 0) {
                            broadcastEvent("locationUpdate", "", new com.google.a.e().a(location));

                            locData.getCoordinates().clear();
                        } else {
                            createSocket();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most 1000 unsent points. Once full, a random entry among the first 1000 is dropped
     * before the new one is appended, so the size stays at 1000. For example, with 1000 cached,
     * index 437 might be removed and the new point becomes entry 999.
     */
    private void cacheLocation(Map<String, Double> location) {
        Log.d("SocketService", "addToArrayList: " + locData.getCoordinates().size());
        if (locData.getCoordinates().size() < 1000) {
            locData.getCoordinates().add(location);
        } else {
            Random ran = new Random();
            int x = ran.nextInt(1000);
            locData.getCoordinates().remove(x);
            locData.getCoordinates().add(location);
        }

    }

    public void emitWithCallback(final String event, final JSONObject data, final a.b.b.a_2 callback) {
        if (socket != null)
            socket.a(event, data, callback);
    }

    /**
     * Unlike broadcastOrNotify, nothing happens when no client is bound.
     */
    private void broadcastEvent(String eventName, String jobId, String data) {
        if (bindCount > 0) {
            Log.e("SocketService", "Broadcast: " + data.toString());
            Intent intent = new Intent("apps.tradesman.worker");
            intent.putExtra("Type", eventName);
            intent.putExtra("job_id", jobId);
            intent.putExtra("data", data);
            intent.putExtra("support_comp", "socket");
            sendBroadcast(intent);
        }
    }

    /**
     * Bound clients get a broadcast plus a plain notification. With no bound client only the job
     * notification is shown, carrying the job id and event name.
     */
    private void broadcastOrNotify(String eventName, String jobId, String notifyData, String data) {
        if (bindCount > 0) {
            Log.e("SocketService", "Broadcast: " + data.toString());
            Intent intent = new Intent("apps.tradesman.worker");
            intent.putExtra("Type", eventName);
            intent.putExtra("job_id", jobId);
            intent.putExtra("data", data);
            intent.putExtra("support_comp", "socket");
            sendBroadcast(intent);
            NotificationHelper.showNotification(getBaseContext(), null, getString(R.string.app_name), notifyData);
        } else {
            NotificationHelper.showJobNotification(getBaseContext(), jobId, eventName, getString(R.string.app_name), notifyData, data);
        }
    }

    private void addConnectionListeners() {
        socket.a("messageSendingToReceiverKey", messageListener);
        socket.a("userSendOffer", offerListener);
        socket.a("userCancelJob", cancelListener);
        socket.a("adminApprovedAccount", approvedListener);
        socket.a("adminRejectedAccount", rejectedListener);
        socket.a("adminCompleteJob", completeListener);
        Log.e("SocketService", "Start Connection Listeners");

        // The last cached point is removed before it is resent because sendLocation appends it to
        // the cache again. Without the removal it would appear twice in the payload.
        if (flushPending && locData.getCoordinates().size() > 0) {
            int lastPosition = locData.getCoordinates().size() - 1;
            Map<String, Double> lastLoc = locData.getCoordinates().get(lastPosition);
            locData.getCoordinates().remove(lastPosition);
            sendLocation("locationUpdate", lastLoc, false);
        }
    }

    private void removeConnectionListeners() {
        if (socket != null) {
            Log.e("SocketService", "Stop Connection Listener");
            socket.c("messageSendingToReceiverKey", messageListener);
            socket.c("userSendOffer", offerListener);
            socket.c("userCancelJob", cancelListener);
            socket.c("adminApprovedAccount", approvedListener);
            socket.c("adminRejectedAccount", rejectedListener);
            socket.c("adminCompleteJob", completeListener);
        }
    }

    /**
     * Connects the client to Google API location service
     */
    public void connectLocationApi() {
        // The client is built once and reused. stopLocationUpdates sets it to null, so the next
        // call here builds a fresh one.
        if (apiClient == null) {
            apiClient = new f.a_2(this).a(c_2.a)
            .a((com.google.android.gms.common.api.a_2) com.google.android.gms.location.e.a).a((f.b_2) this)
            .a((f.c_2) this).b();

            apiClient.b();
        } else if (!apiClient.d() && !apiClient.e()) {

            apiClient.b();
        } else if (apiClient.d() && !apiClient.e()) {

            requestLocationUpdates();
        }
    }

    @Override
    public void a(Bundle bundle) {
        // Called through the client callbacks registered in connectLocationApi, with this service
        // as the listener.
        requestLocationUpdates();
    }

    @Override
    public void b_(int i) {

    }

    @Override
    public void a(com.google.android.gms.common.b_2 connectionResult) {

    }

    private boolean flushPending = false;

    @Override
    public void a(Location location) {
        Map<String, Double> locData = new HashMap<>();
        locData.put("latitude", location.getLatitude());
        locData.put("longitude", location.getLongitude());
        // Fixes are forwarded only while online. Others are dropped, not cached.
        if (online) sendLocation("locationUpdate", locData, false);
    }

    /**
     * Uses a {@link LocationRequest} to request updates about
     * location change.
     */
    public void requestLocationUpdates() {
        // This guard stops duplicate registration and keeps updates off while the user is offline.
        if (locationRequested || !online) return;
        // Create a new global location parameters object
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.a(100);
        mLocationRequest.a(50.0F);
        mLocationRequest.a(0L);
        // Register the client to receive location updates
        if (androidx.core.a.a_2.a(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Callbacks are delivered on the main looper.
            com.google.android.gms.location.e.b.a(apiClient, mLocationRequest, this, Looper.getMainLooper());
            locationRequested = true;
        }
    }

    /**
     * Binder handed to clients bound to this service
     */
    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    /**
     * Checks if location update is requested & removes location updates
     */
    public void stopLocationUpdates() {
        // Updates are removed while the client still exists, because the client is released just
        // below.
        if (locationRequested) {
            com.google.android.gms.location.e.b.a(apiClient, this);
            locationRequested = false;
        }
        if (apiClient != null) {
            if (apiClient.d())
                apiClient.c();
        }
        apiClient = null;
    }

    /**
     * Checks if socket is connected
     *
     * @return true if socket is connected
     */
    public boolean isSocketConnected() {
        return socket != null && socket.f();
    }


    // Returns whether the socket can emit now; otherwise starts (re)connecting
    private boolean isSocketReady() {
        if (socket == null) {
            createSocket();
            return false;
        } else {
            if (!socket.f() && !connecting) {
                socket.b();
                return false;
            } else {
                return true;
            }
        }
    }

}
