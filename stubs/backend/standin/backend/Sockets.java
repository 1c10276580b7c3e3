package standin.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.List;
import java.util.Map;

import standin.backend.Store.Job;
import standin.backend.Store.Worker;

import static standin.backend.Main.map;

/**
 * The Socket.IO side of the stand-in backend (netty-socketio, which speaks the protocol of the
 * app's socket.io-client). A connection is accepted when its Cookie header holds a session; the
 * socket joins a room named after the worker, and server events go to that room.
 */
final class Sockets {

    private static SocketIOServer server;

    private Sockets() {
    }

    static void start() {
        Configuration config = new Configuration();
        config.setHostname(Main.HOST);
        config.setPort(Main.SOCKET_PORT);
        // A restart right after a stop must not wait for the old connections' TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        // Long polling only: an upgrade to WebSocket could stall when the client's last poll
        // arrived after the probe, holding the events and their acks for the ping interval.
        config.setTransports(Transport.POLLING);
        config.setAuthorizationListener(data -> worker(data.getHttpHeaders().get("Cookie")) != null);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            Worker w = worker(client.getHandshakeData().getHttpHeaders().get("Cookie"));
            if (w != null) client.joinRoom(w.id);
        });
        // Every fix is kept as the worker's position; while a job is driven (status 3) it also
        // becomes a point of that job's route.
        server.addEventListener("locationUpdate", Map.class, (client, data, ack) -> {
            synchronized (Store.LOCK) {
                Worker w = worker(client);
                Object points = data.get("coordinates");
                if (w != null && points instanceof List) {
                    for (Object point : (List<?>) points) {
                        Map<?, ?> p = (Map<?, ?>) point;
                        w.position = new double[]{((Number) p.get("latitude")).doubleValue(), ((Number) p.get("longitude")).doubleValue()};
                    }
                    for (Job job : Api.sorted(w, false, 3)) {
                        for (Object point : (List<?>) points) {
                            Map<?, ?> p = (Map<?, ?>) point;
                            job.route.add(map("latitude", p.get("latitude"), "longitude", p.get("longitude")));
                        }
                    }
                }
            }
            ack.sendAckData(map("success", 1));
        });
        server.addEventListener("messageSendingKey", Map.class, (client, data, ack) -> {
            Map<String, Object> reply;
            synchronized (Store.LOCK) {
                Worker w = worker(client);
                Job job = Store.jobs.get(String.valueOf(data.get("jobId")));
                String text = String.valueOf(data.get("messageText")).trim();
                if (w == null || job == null || !job.spId.equals(w.id) || job.status < 2 || job.status > 5 || text.isEmpty()) {
                    reply = map("success", 0, "message", "The message cannot be sent.");
                } else {
                    reply = map("success", 1, "message", "Sent.", "resource", Store.view(addMessage(job, text, 2), "timePassed"));
                }
            }
            ack.sendAckData(reply);
        });
        server.addEventListener("markAsRead", Map.class, (client, data, ack) -> {
            synchronized (Store.LOCK) {
                for (Job job : Store.jobs.values()) {
                    for (Map<String, Object> message : job.messages) {
                        if (message.get("_id").equals(data.get("id"))) message.put("isRead", true);
                    }
                }
            }
            ack.sendAckData(map("success", 1));
        });
        server.start();
    }

    /** Stores a chat message; senderType 2 is the worker, 1 the customer. */
    static Map<String, Object> addMessage(Job job, String text, int senderType) {
        Map<String, Object> message = map("_id", Store.newId(), "jobId", job.id, "message", text, "messageText", text,
                "senderType", senderType, "title", senderType == 1 ? job.customerName : "", "isRead", senderType == 2,
                "createdAt", System.currentTimeMillis());
        job.messages.add(message);
        return message;
    }

    /**
     * Sends an event to the worker's sockets as {"socket":{"resource":..}} and lists it as a
     * notification, worded by html or, when that is null, by the resource's message.
     */
    static void emit(Worker w, String event, Map<String, Object> resource, String html, String image) {
        w.notify(html != null ? html : String.valueOf(resource.get("message")), image);
        server.getRoomOperations(w.id).sendEvent(event, map("socket", map("resource", resource)));
    }

    private static Worker worker(SocketIOClient client) {
        return worker(client.getHandshakeData().getHttpHeaders().get("Cookie"));
    }

    private static Worker worker(String cookie) {
        synchronized (Store.LOCK) {
            return cookie == null ? null : Store.session(cookie);
        }
    }
}
