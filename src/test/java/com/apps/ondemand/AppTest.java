package com.apps.ondemand;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.app.communication.SocketService;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.data.prefs.LanguagePreferences;
import com.apps.ondemand.common.utils.ApiUrls;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Base of the app's tests: each test runs the app's own screens under Robolectric against the
 * stand-in backend, which is started once as a process of its own on this machine and cleared
 * before every test.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    protected static final String BACKEND = ApiUrls.BASE_URL;
    private static Process backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (isListening() || backend != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        backend = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dapi.base.url=" + ApiUrls.BASE_URL,
                "-Dsocket.url=" + ApiUrls.SOCKET_URL, "standin.backend.Main")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        for (int i = 0; i < 300 && !isListening(); i++) Thread.sleep(100);
    }

    private static boolean isListening() {
        try (Socket s = new Socket("127.0.0.1", URI.create(ApiUrls.BASE_URL).getPort());
             Socket t = new Socket("127.0.0.1", URI.create(ApiUrls.SOCKET_URL).getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void resetBackend() {
        control("reset");
    }

    /** Binding to SocketService hands over the service's real binder, as the system does on a device. */
    private static void bindSocketService() {
        Application app = RuntimeEnvironment.getApplication();
        boundService = Robolectric.buildService(SocketService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), boundService.onBind(new Intent()));
    }

    private static SocketService boundService;

    /** The next test's application inits the preferences again, as a new process would, and finds no socket left open. */
    @After
    public void endProcess() throws Exception {
        if (boundService != null) boundService.onDestroy();
        boundService = null;
        for (Class<?> c : new Class<?>[]{AppPreferences.class, LanguagePreferences.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Calls a control path of the stand-in backend (the customer's or the admin's side) and gives its data. */
    protected static JsonObject control(String path, Object... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) body.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return call("POST", "control/" + path, body.toString(), null).getAsJsonObject("data");
    }

    /** A plain call to the stand-in backend, as another client would make it; gives the whole answer. */
    protected static JsonObject call(String method, String path, String json, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            c.setRequestMethod(method);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String setCookie = c.getHeaderField("Set-Cookie");
            if (setCookie != null) answer.addProperty("cookie", setCookie.split(";")[0]);
            return answer;
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /**
     * Signs a worker up on the backend through its own verification calls and stores the session in the
     * app's preferences, as code verification does, and lets screens bind to SocketService. Gives the worker's data.
     */
    protected static JsonObject signIn(String phone) throws Exception {
        String who = "{\"countryCode\":\"+372\",\"phoneNumber\":\"" + phone + "\",\"userType\":\"sp\"";
        call("POST", "sign-up/send-verification-code", who + "}", null);
        String code = control("code", "countryCode", "+372", "phoneNumber", phone).get("verificationCode").getAsString();
        JsonObject answer = call("POST", "sign-up/verify-verification-code",
                who + ",\"deviceType\":\"android\",\"deviceToken\":\"t\",\"code\":\"" + code + "\"}", null);
        UserPrefs.saveFromJson(new JSONObject(answer.getAsJsonObject("data").toString()));
        UserPrefs.setLoggedIn(true);
        AppPreferences.getInstance().putString("cookie", answer.get("cookie").getAsString());
        bindSocketService();
        return answer.getAsJsonObject("data");
    }

    /**
     * A worker named Jaan Kask who finished sign-up through the backend's calls (one service at 1.00
     * an hour, so the seconds a job runs add nothing to its price) and whom the admin approved; the
     * app's preferences hold the finished profile. Gives the session cookie.
     */
    protected static String readyWorker(String phone) throws Exception {
        String id = signIn(phone).get("_id").getAsString(), cookie = AppPreferences.getInstance().getString("cookie", "");
        call("POST", "sp/basic-info", "{\"firstName\":\"Jaan\",\"lastName\":\"Kask\",\"email\":\"jaan@mail.ee\"}", cookie);
        call("POST", "sp/select-services", "{\"selectedServices\":[{\"serviceId\":\"svc1\",\"serviceHourlyRate\":1}]}", cookie);
        call("POST", "sp/add-bank-info", "{\"languagesList\":[{\"languageId\":\"lang1\",\"proficiencyId\":\"lvl3\"}],"
                + "\"bankIbnNumber\":\"EE382200221020145685\",\"accountHolderName\":\"Jaan Kask\"}", cookie);
        UserPrefs.saveFromJson(new JSONObject(control("approve", "spId", id).toString()));
        return cookie;
    }

    /**
     * A customer's job that the worker accepted, ran with one line item of the given price and completed, or that the
     * admin completed as ended at the given time when one is given; gives its id.
     */
    protected static String completedJob(String cookie, String customer, double price, Instant end) {
        String id = control("offer", "customerName", customer).get("_id").getAsString(), job = "{\"jobId\":\"" + id + "\"";
        call("PUT", "sp/job/update-offer", job + ",\"spJobStatus\":2}", cookie);
        for (int status = 3; status <= 5; status++) {
            call("PUT", "sp/job/update-status", job + ",\"spJobStatus\":" + status + ",\"latitude\":59.43,\"longitude\":24.75}", cookie);
        }
        call("POST", "sp/job/add-line-item", job + ",\"itemName\":\"Pipe\",\"itemQuantity\":1,\"itemPrice\":" + price + "}", cookie);
        if (end == null) call("PUT", "sp/job/" + id + "/complete-job", null, cookie);
        else control("complete", "jobId", id, "endTime", end);
        return id;
    }

    /** A customer's job at the given place that the worker accepted; gives its id. */
    protected static String acceptedJob(String cookie, double latitude, double longitude) {
        String id = control("offer", "latitude", latitude, "longitude", longitude).get("_id").getAsString();
        call("PUT", "sp/job/update-offer", "{\"jobId\":\"" + id + "\",\"spJobStatus\":2}", cookie);
        return id;
    }

    /** The worker lets the app use the location, as at the first question. */
    protected static void allowLocation() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A GPS fix given to the platform LocationManager, whose fixes the fused location stand-in hands on. */
    protected static void feedFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(10);
    }

    /** Waits until the service's socket is connected and in the worker's room: an event it sent has been acknowledged. */
    protected static void awaitSocket(SocketService service) {
        boolean[] acknowledged = {false};
        service.emitWithCallback("markAsRead", new JSONObject(), args -> acknowledged[0] = true);
        await(() -> acknowledged[0] && service.isSocketConnected());
    }

    /** Every text the view and its shown children show, one a line, to check what a screen or a dialog shows. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) all.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Runs the main looper and waits for background requests until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not reached");
    }

    /** Lets the main looper run for a while, for the screens' delayed steps. */
    protected static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /** The class name of the next screen the activity started, or null. */
    protected static String nextScreen(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Waits for the next screen the activity starts and gives its intent. */
    protected static Intent awaitNextIntent(Activity activity) {
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until no request of the app is running and its answer has reached the screen. */
    protected static void awaitRequests() {
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ApiTask")));
        idle(10);
    }

    /** The text of the snackbar the screen showed last, or null. */
    protected static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView());
    }

    /** The text of the snackbar shown last inside the view (a dialog's window, say), or null. */
    protected static String snackbar(View root) {
        idle(300);
        String text = null;
        java.util.Deque<View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof SnackbarContentLayout) text = ((SnackbarContentLayout) view).getMessageView().getText().toString();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The view of a list's row once the list is laid out. */
    protected static View row(RecyclerView list, int position) {
        idle(10);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The job as the details screen loads it. */
    protected static JsonObject detail(String cookie, String job) {
        return call("GET", "sp/job/" + job + "/detail", null, cookie).getAsJsonObject("data");
    }

    /** Taps the picture, chooses the gallery and hands the screen a picked image as the gallery returns it. */
    protected static void pickImage(Activity screen, View picture) throws Exception {
        File image = new File(screen.getCacheDir(), "picked.jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Shadows.shadowOf(screen).receiveResult(choose(picture, 1, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        awaitRequests();
    }

    /** Taps the picture, picks the option in the dialog it opens and gives the request the screen started. */
    protected static Intent choose(View picture, int option, String action) {
        picture.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        Intent request = Shadows.shadowOf((Activity) picture.getContext()).getNextStartedActivity();
        assertEquals(action, request.getAction());
        return request;
    }
}
