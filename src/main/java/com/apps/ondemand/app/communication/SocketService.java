/*
 * Runs as a foreground service that keeps one Socket.IO connection open, passes its job and
 * account events to bound screens as broadcasts or, with none bound, as notifications, and streams
 * device location fixes to the server. onCreate and onStartCommand create or reconnect the socket.
 * The connect listener then registers the event listeners and starts the Google API client, whose
 * onConnected asks for fused location updates. Each fix then flows through onLocationChanged,
 * sendLocation and cacheLocation into the socket. The connected, connecting and locationRequested
 * flags are shared between these callbacks and the socket's threads, and bindCount, kept by the
 * bind callbacks, picks broadcast or notification.
 */
package com.apps.ondemand.app.communication;

import io.socket.client.Socket;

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

import androidx.core.app.NotificationCompat;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.LocData;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.NotificationHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.LocationListener;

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
public class SocketService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Number of live binds; onBind and onRebind add one and onUnbind sets it back to zero. Any
     * value above zero makes events go out as broadcasts instead of job notifications.
     */
    public int bindCount = 0;
    /**
     * Cache of location points not yet acknowledged by the server; each location payload is this
     * whole object serialised with Gson.
     */
    LocData locData;
    private GoogleApiClient apiClient;
    private LocalBinder binder = new LocalBinder();
    private Socket socket = null;
    /**
     * Set by the connect listener and cleared on disconnect and in stopSocket; connectListener
     * reads it so the event listeners are registered only on the first connect after a disconnect.
     */
    private boolean connected = false;
    /**
     * True from the moment connectSocket calls connect until a connect, error or disconnect
     * listener clears it; reconnect paths check it so they do not call connect again during an
     * attempt.
     */
    public boolean connecting = false;
    /**
     * True once fused updates are registered, so requestLocationUpdates does not register twice;
     * stopLocationUpdates and onStartCommand clear it.
     */
    public boolean locationRequested = false;
    private int state = -1;

    /**
     * The service's notifications show the language chosen on the language screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguagePrefs.wrap(newBase));
    }

    /**
     * Creates the socket and puts the service in the foreground at once, so it can keep running
     * while no screen is shown; onStartCommand reuses notification id 10000, which replaces this
     * notification rather than adding a second one.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (socket != null)
            connected = socket.connected();
        if (socket == null)
            createSocket();
        else if (!isSocketConnected() && !connecting)
            socket.connect();

        // Starts with an empty point cache; every later location goes through this instance.
        locData = new LocData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //If on Oreo then notification required a notification channel.
            Notification.Builder notificationBuilder = new Notification.Builder(this, "apps.tradesman.worker")
                    .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.foreground_service_desc))
                    .setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
            // On API 26 and up the channel must be registered before startForeground posts a
            // notification on it.
            notificationManager.createNotificationChannel(createNotificationChannel(getBaseContext()));
            Notification serviceNotification = notificationBuilder.build();
            startForeground(10000, serviceNotification);
        } else {
            // Below API 26 NotificationCompat ignores the channel id, and the priority sets how
            // the notification is shown.
            startForeground(10000, new NotificationCompat.Builder(this, "apps.tradesman.worker")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.foreground_service_desc))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build());
        }
    }

    /**
     * Whether the worker is online; it gates location requests and sends, and decides whether the
     * service stays in the foreground.
     */
    private boolean online = false;

    /**
     * Runs on each startService call. It refreshes the online flag, makes sure a socket exists and
     * is connecting, restarts location updates when already connected, and then enters or leaves
     * the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("is_online_extra_key"))
            online = intent.getBooleanExtra("is_online_extra_key", false);
        else
            online = false;

        // The stored user preference is the value the rest of the service uses, whatever the
        // intent carried.
        online = UserPrefs.isOnline();

        if (socket != null) {
            connected = socket.connected();
            if (!isSocketConnected() && !connecting)
                socket.connect();
        } else
            createSocket();
        if (isSocketConnected()) {
            // Clearing the flag lets requestLocationUpdates register again on this start.
            locationRequested = false;
            connectLocationApi();
        }

        if (online) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //If on Oreo then notification required a notification channel.
                Notification.Builder notificationBuilder = new Notification.Builder(this, "apps.tradesman.worker")
                        .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.foreground_service_desc))
                        .setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(createNotificationChannel(getBaseContext()));
                Notification serviceNotification = notificationBuilder.build();
                startForeground(10000, serviceNotification);
            } else {
                startForeground(10000, new NotificationCompat.Builder(this, "apps.tradesman.worker")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.foreground_service_desc))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .build());
            }
        } else {
            // When offline the notification is removed and the service is no longer foreground,
            // though it keeps running until it is stopped.
            stopForeground(true);
        }

        // With START_NOT_STICKY, if the system kills the process the service is not recreated
        // until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Builds the high-importance channel the foreground notification uses; the caller registers it
     * with NotificationManager. It returns null below API 26, where channels do not exist, and
     * both callers only reach it on API 26 and up.
     */
    private static NotificationChannel createNotificationChannel(Context context) {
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
        // Each bind counts, so events are broadcast while any screen is bound.
        bindCount++;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        bindCount = 0;
        // Returning true makes the system call onRebind for later binds instead of onBind, and
        // onRebind keeps counting up.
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
        // Disconnects the socket and removes its listeners, then removes the fused updates and
        // disconnects the Google API client.
        stopSocket();
        stopLocationUpdates();
        Log.e("SocketService", "Stop Successfully");
    }

    /**
     * Handles a chat message. The payload's socket.resource object carries jobId and title; the
     * title becomes the notification text and the whole resource object, as a string, becomes the
     * broadcast data. A missing key throws JSONException, which is logged, and nothing is passed
     * on.
     */
    private io.socket.emitter.Emitter.Listener messageListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // The first argument is cast to JSONObject; a payload of another type throws
            // ClassCastException out of the listener.
            final JSONObject data = (JSONObject) args[0];

            try {
                Log.e("SocketService", "messageSendingToReceiverKey" + data.toString());
                String resource = data.getJSONObject("socket").getJSONObject("resource").toString();
                String jobId = data.getJSONObject("socket").getJSONObject("resource").getString("jobId");
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                String title = data.getJSONObject("socket").getJSONObject("resource").getString("title");
                broadcastOrNotify("messageSendingToReceiverKey", jobId, title, resource);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Same path as the message listener, but the resource's message, not a title, is shown in the
     * notification.
     */
    private io.socket.emitter.Emitter.Listener offerListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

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

    /**
     * Job cancellation, handled like an offer: the job id and message come from socket.resource,
     * then go out as a broadcast or a notification.
     */
    private io.socket.emitter.Emitter.Listener cancelListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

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

    private io.socket.emitter.Emitter.Listener approvedListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                // The verified flag is set before parsing, so it changes even when the payload
                // lacks a message; this event has no job id, so an empty one is passed on.
                UserPrefs.setVerifiedByAdmin(true);
                Log.e("SocketService", "adminApprovedAccount" + data.toString());
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("adminApprovedAccount", "", message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private io.socket.emitter.Emitter.Listener rejectedListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                // Mirror of the approval listener: it clears the verified flag before parsing.
                UserPrefs.setVerifiedByAdmin(false);
                Log.e("SocketService", "adminRejectedAccount" + data.toString());
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("adminRejectedAccount", "", message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private io.socket.emitter.Emitter.Listener completeListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

            final JSONObject data = (JSONObject) args[0];

            try {
                Log.e("SocketService", "adminCompleteJob" + data.toString());
                // Job completion is read without a job id, so an empty one goes to the broadcast
                // or notification.
                String message = data.getJSONObject("socket").getJSONObject("resource").getString("message");
                broadcastOrNotify("adminCompleteJob", "", message, data.getJSONObject("socket").getJSONObject("resource").toString());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    };

    private io.socket.emitter.Emitter.Listener disconnectListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Drops the six event listeners and resets both flags, so the next connect event
            // registers them again; the connect, error and disconnect listeners stay on the socket
            // for reconnects.
            removeConnectionListeners();
            connected = false;
            connecting = false;
            Log.e("SocketService", "Disconnected Successfully");
        }
    };

    private io.socket.emitter.Emitter.Listener connectListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Adding only when connected is false stops repeated connect events from registering
            // the event listeners twice; the location client is then started or asked for updates.
            if (!connected)
                addConnectionListeners();
            connected = true;
            connecting = false;
            connectLocationApi();
        }
    };

    private io.socket.emitter.Emitter.Listener errorListener = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // A failed or timed-out attempt, or a socket error, ends the connecting state so that
            // isSocketReady and onStartCommand may call connect again.
            connecting = false;
            Log.e("SocketService", "Connection Failed " + args.toString());
        }
    };

    /**
     * Builds a new client socket for ApiUrls.SOCKET_URL with TLS and a 5 second timeout, and hands
     * it to connectSocket. With forceNew set, each call gets its own manager instead of sharing
     * one with an earlier socket for the same URL.
     */
    private void createSocket() {
        try {

            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            io.socket.client.IO.Options mOptions = new io.socket.client.IO.Options();
            mOptions.forceNew = true;
            try {
                SSLContext mySSLContext = null;
                try {
                    mySSLContext = SSLContext.getInstance("TLS");
                    // Default trust managers validate the server certificate
                    mySSLContext.init(null, null, null);
                    mOptions.sslContext = mySSLContext;
                    mOptions.hostnameVerifier = hostnameVerifier;
                } catch (KeyManagementException e) {
                    Log.e("Exception", e.toString());
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e("Exception", e.toString());
            }


            // Connection timeout in milliseconds; when it runs out, connect_timeout reaches
            // errorListener.
            mOptions.timeout = 5000L;

            socket = io.socket.client.IO.socket(ApiUrls.SOCKET_URL, mOptions);
            connectSocket();
        } catch (URISyntaxException e) {
            // A malformed URL is rethrown unchecked rather than leaving socket null.
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the request-header hook, starts the connection and registers the connection-state
     * listeners. Any exception along the way resets both flags so that a later call can try again.
     */
    private void connectSocket() {
        try {

            // The manager emits transport for each transport it opens, so the header hook is
            // attached to each of them.
            socket.io().on("transport", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // This is a Transport object
                    final io.socket.engineio.client.Transport transport = (io.socket.engineio.client.Transport) args[0];
                    // Adds the stored session cookie to the transport's request headers
                    transport.on("requestHeaders", new io.socket.emitter.Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            @SuppressWarnings("unchecked")
                            Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                            // The cookie is read on each request, so a cookie stored later is used
                            // without rebuilding the socket. With no stored cookie, neither the
                            // cookie nor the appType header is added.
                            String tempCookie = AppPreferences.getInstance().getString("cookie", "");
                            if (CommonUtils.isNotEmpty(tempCookie)) {
                                headers.put("Cookie", Arrays.asList(tempCookie));
                                headers.put("appType", Arrays.asList("android"));
                                Log.d("SocketService", "Cookie header added");
                            }
                        }
                    });
                }
            });

            socket.connect();
            connecting = true;
            socket.on("connect", connectListener);
            socket.on("connect_error", errorListener);
            socket.on("connect_timeout", errorListener);
            socket.on("error", errorListener);
            // The connecting event also sets the flag, which covers attempts started by the
            // client's own reconnection.
            socket.on("connecting", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connecting = true;
                }
            });
            Log.e("SocketService", "Connection Success connectSocket()");

            socket.on("disconnect", disconnectListener);

        } catch (Exception e) {
            connecting = false;
            connected = false;
            e.printStackTrace();
        }
    }

    /**
     * Disconnects and removes every listener this class put on the socket. Calling off without a
     * listener removes all connecting listeners, including the anonymous one. The socket object is
     * kept, so isSocketReady and onStartCommand reconnect it rather than creating a new one.
     */
    public void stopSocket() {
        if (socket != null) {
            socket.disconnect();
            removeConnectionListeners();
            socket.off("connect", connectListener);
            socket.off("disconnect", disconnectListener);
            socket.off("connect_error", errorListener);
            socket.off("connect_timeout", errorListener);
            socket.off("error", errorListener);
            socket.off("connecting");
            connected = false;
            connecting = false;
            Log.e("SocketService", "Stop Successfully stopSocket()");
        }
    }

    /**
     * Fire-and-forget send: it does nothing without a socket, and the ack only logs.
     */
    public void emit(String event, JSONObject data) {
        if (socket != null)
            socket.emit(event, data, new io.socket.client.Ack() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        Log.e("LOCATION_UPDATE", "call: " + args.toString());
                    }
                }
            });
    }

    /**
     * Every call appends the point to the cache and, when the socket is ready, sends the whole
     * cached list in one payload. The points sent are dropped from the cache only when the ack
     * arrives with arguments; points cached after the send stay for the next one. If the socket
     * is not ready, the point stays cached for the next send.
     */
    public void sendLocation(String event, Map<String, Double> location, boolean isFromFusedApi) {
        // Records whether this call came from the fused provider; addConnectionListeners reads it
        // on the next connect to resend the newest point.
        flushPending = isFromFusedApi;

        try {
            // The point is cached first, so it is kept even when the socket is not ready or the
            // payload fails to build.
            cacheLocation(location);
            // The payload is the whole LocData: the profile id plus every cached point.
            locData.setSpProfileId(UserPrefs.getId());
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String locationData = gson.toJson(locData);
            JSONObject jsonObj = new JSONObject(locationData);
            if (isSocketReady()) {
                Log.e("SocketService", jsonObj.toString());
                // Captured now so that the ack removes only the points in this payload. For
                // example, 3 points are sent and 2 more are cached before the ack; the ack clears
                // the first 3 and leaves the 2.
                final int sentCount = locData.getCoordinates().size();
                socket.emit(event, jsonObj, new io.socket.client.Ack() {
                    @Override
                    public void call(Object... args) {
                        if (args.length > 0) {
                            // Bound screens get only this call's point, not the whole list.
                            broadcastEvent("locationUpdate", "", new com.google.gson.Gson().toJson(location));

                            // The ack comes on the socket's thread; the sent points, the oldest
                            // ones, are dropped on the main thread, where new fixes are cached.
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    List<Map<String, Double>> cached = locData.getCoordinates();
                                    // Math.min keeps the clear within the list if the cache shrank
                                    // before the ack ran.
                                    cached.subList(0, Math.min(sentCount, cached.size())).clear();
                                }
                            });
                        } else {
                            // The old socket is released before a new one takes its place.
                            stopSocket();
                            // The cache is left untouched, so the new socket sends these points
                            // again with the next fix.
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
     * Keeps at most 1000 points. Below that it appends; at 1000 it removes the point at a random
     * index from 0 to 999 and then appends, so the size stays at 1000 and the newest point is
     * last.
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

    /**
     * Like emit, but the caller receives the server's ack; with no socket nothing is sent and the
     * callback never runs.
     */
    public void emitWithCallback(final String event, final JSONObject data, final io.socket.client.Ack callback) {
        if (socket != null)
            socket.emit(event, data, callback);
    }

    /**
     * Sends the event to bound screens as a broadcast with action apps.tradesman.worker; with no
     * binds it is dropped and no notification is shown.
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
     * With a bound screen, broadcasts the event and also shows a plain notification with
     * notifyData. With none bound, it shows a job notification that carries the event name, job id
     * and full data instead.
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

    /**
     * Registers the six server-event listeners and is called only from connectListener. Then, if
     * the last sendLocation call was marked as fused and points are cached, it takes the newest
     * point off the cache and sends it again. For example, with 4 cached points, point 4 is
     * removed, sendLocation adds it back as point 4, emits all 4 and sets flushPending to false.
     */
    private void addConnectionListeners() {
        socket.on("messageSendingToReceiverKey", messageListener);
        socket.on("userSendOffer", offerListener);
        socket.on("userCancelJob", cancelListener);
        socket.on("adminApprovedAccount", approvedListener);
        socket.on("adminRejectedAccount", rejectedListener);
        socket.on("adminCompleteJob", completeListener);
        Log.e("SocketService", "Start Connection Listeners");

        if (flushPending && locData.getCoordinates().size() > 0) {
            int lastPosition = locData.getCoordinates().size() - 1;
            Map<String, Double> lastLoc = locData.getCoordinates().get(lastPosition);
            locData.getCoordinates().remove(lastPosition);
            sendLocation("locationUpdate", lastLoc, false);
        }
    }

    /**
     * Counterpart of addConnectionListeners that removes the same listener instances; the
     * connection-state listeners stay.
     */
    private void removeConnectionListeners() {
        if (socket != null) {
            Log.e("SocketService", "Stop Connection Listener");
            socket.off("messageSendingToReceiverKey", messageListener);
            socket.off("userSendOffer", offerListener);
            socket.off("userCancelJob", cancelListener);
            socket.off("adminApprovedAccount", approvedListener);
            socket.off("adminRejectedAccount", rejectedListener);
            socket.off("adminCompleteJob", completeListener);
        }
    }

    /**
     * Connects the client to Google API location service
     */
    public void connectLocationApi() {
        // There are three cases. With no client, one is built and connected, and its onConnected
        // then requests updates. A disconnected idle client is connected again, and a connected
        // client requests updates right away. A client that is still connecting is left alone,
        // since onConnected will follow.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API)
            .addApi(com.google.android.gms.location.LocationServices.API).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build();

            apiClient.connect();
        } else if (!apiClient.isConnected() && !apiClient.isConnecting()) {

            apiClient.connect();
        } else if (apiClient.isConnected() && !apiClient.isConnecting()) {

            requestLocationUpdates();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Overwritten by each sendLocation call; it is true only when the latest caller passed
     * isFromFusedApi as true.
     */
    private boolean flushPending = false;

    @Override
    public void onLocationChanged(Location location) {
        // Each fix becomes a latitude and longitude map, the shape that the cache and payload use;
        // while offline, fixes are dropped, not cached.
        Map<String, Double> point = new HashMap<>();
        point.put("latitude", location.getLatitude());
        point.put("longitude", location.getLongitude());
        if (online) sendLocation("locationUpdate", point, false);
    }

    /**
     * Uses a {@link LocationRequest} to request updates about
     * location change.
     */
    public void requestLocationUpdates() {
        // Returns early when already registered or offline; onStartCommand clears the flag to
        // allow another registration.
        if (locationRequested || !online) return;
        // Create a new global location parameters object
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates come as fast as the provider gives them, but only after the device has moved at
        // least 50 metres.
        mLocationRequest.setSmallestDisplacement(50.0F);
        mLocationRequest.setInterval(0L);
        // Register the client to receive location updates
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Callbacks run on the main looper, the same thread that clears sent points in
            // sendLocation's ack handler. Without the permission nothing is registered and the
            // flag stays false, so a later call tries again.
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this, Looper.getMainLooper());
            locationRequested = true;
        }
    }

    /**
     * Binder handed to clients bound to this service
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a bound client call the service's public methods directly.
         */
        public SocketService getService() {
            return SocketService.this;
        }
    }

    /**
     * Checks if location update is requested & removes location updates
     */
    public void stopLocationUpdates() {
        if (locationRequested) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            locationRequested = false;
        }
        if (apiClient != null) {
            if (apiClient.isConnected())
                apiClient.disconnect();
        }
        // Dropping the client makes the next connectLocationApi build a fresh one.
        apiClient = null;
    }

    /**
     * Checks if socket is connected
     *
     * @return true if socket is connected
     */
    public boolean isSocketConnected() {
        // Reads the socket's own state, which can differ from the connected field between events.
        return socket != null && socket.connected();
    }


    // Returns whether the socket can emit now; otherwise starts (re)connecting
    private boolean isSocketReady() {
        if (socket == null) {
            createSocket();
            return false;
        } else {
            // While an attempt is in progress this falls through to true, so a payload can be
            // emitted before the connect event arrives.
            if (!socket.connected() && !connecting) {
                socket.connect();
                return false;
            } else {
                return true;
            }
        }
    }

}
