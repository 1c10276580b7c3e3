/*
 * Runs HTTP calls off the main thread. execute shows the optional loader and starts a thread that
 * calls perform, then posts the result through mainHandler, where the loader is dismissed and the
 * callback runs unless the user cancelled. perform builds the connection from the ApiRequest and
 * picks a JSON body, a multipart upload or a plain request by method. It then stores any
 * Set-Cookie values and reads the body. Any IOException from connecting, writing or reading
 * becomes a response with status -1 and the exception text as message, so the callback always gets
 * an ApiResponse.
 */
package com.apps.ondemand.common.network;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.common.interfaces.NetworkCallback;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Runs one ApiRequest on a background thread while the given loading dialog is shown, then hands
 * the ApiResponse to the callback on the main thread. The session cookie the server sets is
 * stored under the "cookie" preference, which getHeaders sends back on later calls.
 */
public class ApiTask {

    private final Dialog loader;
    private final NetworkCallback callback;
    /**
     * Bound to the main looper, so results reach the callback on the main thread whichever thread
     * called execute.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the cancel listener and checked in the posted runnable; once true, a later result is
     * not passed on.
     */
    private volatile boolean cancelled = false;

    /**
     * The loader may be null, then nothing is shown while the request runs.
     */
    public ApiTask(Dialog loader, NetworkCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    public void execute(final ApiRequest request) {
        if (loader != null) {
            // A cancellable loader that the user dismisses cancels the task; its result is then
            // dropped.
            loader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelled = true;
                    callback.onCancelled(new ApiResponse(request.getUrl(), -1, "", "Cancelled", request.isTracking()));
                }
            });
            loader.show();
        }

        // A new thread for each execute; cancelling does not stop it, so the request still runs to
        // its end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = perform(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // dismiss, unlike a user cancel, does not call the cancel listener, so
                        // this step never sets cancelled.
                        if (loader != null && loader.isShowing())
                            loader.dismiss();
                        if (!cancelled)
                            callback.onResponse(response);
                    }
                });
            }
        }, "ApiTask").start();
    }

    private ApiResponse perform(ApiRequest request) {
        HttpURLConnection connection = null;
        try {
            String method = request.getMethod();
            String address = request.getUrl();
            // GET params go into the URL, after '&' when the address already has a query, e.g.
            // "list?type=1" with {page: 2} becomes "list?type=1&page=2".
            if ("GET".equals(method) && !request.getParams().isEmpty())
                address += (address.contains("?") ? "&" : "?") + buildQuery(request.getParams());

            connection = (HttpURLConnection) new URL(address).openConnection();
            // The long timeout is cast to int because HttpURLConnection takes its timeouts in
            // milliseconds as int.
            connection.setConnectTimeout((int) request.getTimeout());
            connection.setReadTimeout((int) request.getTimeout());
            // Headers have to be set before the connection is made, which happens at the first
            // write or at getResponseCode.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());

            if ("POST".equals(method) || "PUT".equals(method)) {
                // Gson writes JsonArray values as real arrays and String values as strings.
                writeBody(connection, method, "application/json; charset=utf-8",
                        new Gson().toJson(request.getParams()).getBytes("UTF-8"));
            } else if ("IMAGE".equals(method)) {
                // writeMultipart always sends the upload as POST; a file that cannot be opened
                // throws FileNotFoundException, an IOException, so it ends as a -1 response.
                writeMultipart(connection, new File(String.valueOf(request.getParams().get("path"))));
            } else {
                // GET and any other method name end up here; setRequestMethod throws
                // ProtocolException, an IOException, for a name HttpURLConnection does not
                // support, which also gives a -1 response.
                connection.setRequestMethod(method);
            }

            // getResponseCode sends the request and waits for the status line; it returns -1 when
            // the reply is not valid HTTP.
            int statusCode = connection.getResponseCode();
            storeCookie(connection);
            // Statuses of 400 and above are read from the error stream, which can be null, and
            // read then returns an empty body.
            InputStream stream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ApiResponse(request.getUrl(), statusCode, read(stream),
                    connection.getResponseMessage(), request.isTracking());
        } catch (IOException e) {
            return new ApiResponse(request.getUrl(), -1, "", e.toString(), request.isTracking());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Key and value are both URL-encoded as UTF-8, e.g. {q: "a b&c"} gives "q=a+b%26c"; entries
     * follow the map's own iteration order.
     */
    private static String buildQuery(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static void writeBody(HttpURLConnection connection, String method, String contentType, byte[] body) throws IOException {
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // Fixed-length mode sends a Content-Length and streams the body without chunking; it must
        // be set before getOutputStream.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }

    /**
     * Posts the file as multipart/form-data in the field "file".
     */
    private static void writeMultipart(HttpURLConnection connection, File file) throws IOException {
        String boundary = "----ApiTask" + System.currentTimeMillis();
        // The type is guessed from the file name, e.g. "photo.png" gives "image/png"; an unknown
        // extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // The whole file is buffered in memory because writeBody needs the total length up front
        // for fixed-length streaming.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        copy(in, body);
        in.close();
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        writeBody(connection, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /**
     * Keeps the name=value part of each Set-Cookie header, e.g. "sid=abc" from
     * "sid=abc; Path=/; HttpOnly". Several cookies are joined with "; ", ready for a Cookie header.
     */
    private static void storeCookie(HttpURLConnection connection) {
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // getHeaderFields holds the status line under a null key; equalsIgnoreCase(null) is
            // false, so that entry is skipped too.
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
                continue;
            // Two headers "sid=abc; Path=/" and "lang=en; HttpOnly" are stored as "sid=abc;
            // lang=en".
            for (String value : header.getValue()) {
                if (cookie.length() > 0)
                    cookie.append("; ");
                cookie.append(value.split(";", 2)[0].trim());
            }
        }
        // Written only when the response sets a cookie, so replies without Set-Cookie keep the one
        // already stored.
        if (cookie.length() > 0)
            AppPreferences.getInstance().putString("cookie", cookie.toString());
    }

    private static String read(InputStream stream) throws IOException {
        if (stream == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(stream, out);
        stream.close();
        // The body is decoded as UTF-8 whatever charset the server names.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here, the callers
        // do that.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
    }
}
