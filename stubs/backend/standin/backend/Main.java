package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the worker app's backend server, which cannot be had. It answers the app's HTTP API
 * on 127.0.0.1:8686 with the envelope {"success","message","data"}, serves uploaded files and a
 * computed driving route in the shape of the directions service, and runs the Socket.IO side on
 * 127.0.0.1:8687 (see {@link Sockets}). Paths under control/ play the customer and the admin.
 * All state is kept in memory and every answer is computed from the requests it was sent.
 * Start: java -cp (test class path) standin.backend.Main
 */
public final class Main {

    static final String HOST = "127.0.0.1";
    // The same settings that point the app here (ApiUrls) choose the ports.
    static final int HTTP_PORT = java.net.URI.create(System.getProperty("api.base.url", "http://127.0.0.1:8686/")).getPort();
    static final int SOCKET_PORT = java.net.URI.create(System.getProperty("socket.url", "http://127.0.0.1:8687")).getPort();
    static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/";
    static final String COOKIE = "sid";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A business error: HTTP 200 with success 0, or 401 when the session is missing. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }

        Fail(String message) {
            this(200, message);
        }
    }

    /** A successful envelope; cookie is set with Set-Cookie when not null. */
    static final class Ok {
        final String message;
        final Object data;
        String cookie;

        Ok(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    /** A body sent as it is (files, images and the route). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Parameters read leniently: numbers may come as strings, lists as strings holding JSON. */
    static class Params {
        final JsonObject p;

        Params(JsonObject p) {
            this.p = p;
        }

        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String key) {
            return (int) d(key);
        }

        boolean b(String key) {
            return s(key).equalsIgnoreCase("true") || s(key).equals("1");
        }

        /** The objects of a list given as a real JSON array or as a string holding one. */
        List<Params> list(String key) {
            JsonElement e = p.get(key);
            try {
                if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ignored) {
                e = null;
            }
            List<Params> out = new ArrayList<>();
            if (e != null && e.isJsonArray()) for (JsonElement item : e.getAsJsonArray()) out.add(new Params(item.getAsJsonObject()));
            return out;
        }
    }

    /** One request: path without the leading slash and query, parameters from query and body. */
    static final class Req extends Params {
        final HttpExchange ex;
        final String path;
        byte[] file;
        String fileName = "upload";
        String fileType = "application/octet-stream";

        Req(HttpExchange ex) throws IOException {
            super(new JsonObject());
            this.ex = ex;
            path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (!text.isEmpty()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        /** Finds the file part of a multipart body (the part with a filename) and keeps it as bytes. */
        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                if (head.contains("filename=")) {
                    file = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                            .getBytes(StandardCharsets.ISO_8859_1);
                    fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    if (head.contains("Content-Type:")) fileType = head.replaceAll("(?s).*Content-Type: *([^\r\n]+).*", "$1");
                }
            }
        }
    }

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        // Answers go out at once instead of waiting about 40 ms for the client's delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        Sockets.start();
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        server.createContext("/", Main::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stand-in backend: HTTP " + BASE + ", Socket.IO http://" + HOST + ":" + SOCKET_PORT);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(ex);
            synchronized (Store.LOCK) {
                out = route(r);
            }
        } catch (Fail f) {
            status = f.status;
            out = map("success", 0, "message", f.getMessage(), "data", map());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = map("success", 0, "message", String.valueOf(e), "data", map());
        }
        Raw raw;
        if (out instanceof Raw) {
            raw = (Raw) out;
        } else {
            if (out instanceof Ok) {
                Ok ok = (Ok) out;
                if (ok.cookie != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + ok.cookie + "; Path=/; HttpOnly");
                out = map("success", 1, "message", ok.message, "data", ok.data == null ? map() : ok.data);
            }
            raw = new Raw("application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private static Object route(Req r) throws IOException {
        if (r.path.startsWith("uploads/")) {
            Object[] file = Store.files.get(r.path.substring(8));
            if (file == null) throw new Fail(404, "No such file.");
            return new Raw((String) file[0], (byte[]) file[1]);
        }
        if (r.path.startsWith("images/")) return new Raw("image/png", image(r.path));
        if (r.path.equals("maps/api/directions/json")) return new Raw("application/json", GSON.toJson(directions(r)).getBytes(StandardCharsets.UTF_8));
        if (r.path.startsWith("control/")) return Control.handle(r);
        return Api.handle(r);
    }

    /** A plain square whose colour follows the name, so every image URL the stand-in gives is real. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.5f, 0.85f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A driving route from origin to destination ("lat,lng" each): north-south first, then
     * east-west, with its length along the earth and the time at 40 km/h.
     */
    private static Map<String, Object> directions(Req r) {
        String[] from = r.s("origin").split(",");
        String[] to = r.s("destination").split(",");
        double lat1 = Double.parseDouble(from[0].trim()), lng1 = Double.parseDouble(from[1].trim());
        double lat2 = Double.parseDouble(to[0].trim()), lng2 = Double.parseDouble(to[1].trim());
        double meters = distance(lat1, lng1, lat2, lng1) + distance(lat2, lng1, lat2, lng2);
        long seconds = Math.round(meters / (40000.0 / 3600));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String duration = minutes < 60 ? minutes + " mins" : minutes / 60 + " hour " + minutes % 60 + " mins";
        String points = Polyline.encode(new double[][]{{lat1, lng1}, {lat2, lng1}, {lat2, lng2}});
        Map<String, Object> leg = map("distance", map("text", String.format(java.util.Locale.US, "%.1f km", meters / 1000)),
                "duration", map("text", duration));
        return map("geocoded_waypoints", new Object[]{map("geocoder_status", "OK"), map("geocoder_status", "OK")},
                "routes", new Object[]{map("overview_polyline", map("points", points), "legs", new Object[]{leg})},
                "status", "OK");
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The encoded polyline format the route's points are written in. */
    static final class Polyline {
        static String encode(double[][] points) {
            StringBuilder out = new StringBuilder();
            long lastLat = 0, lastLng = 0;
            for (double[] point : points) {
                long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
                value(lat - lastLat, out);
                value(lng - lastLng, out);
                lastLat = lat;
                lastLng = lng;
            }
            return out.toString();
        }

        private static void value(long v, StringBuilder out) {
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
        }
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
