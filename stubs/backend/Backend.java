// Stand-in for the StayHome backend, which can't be had here: a small HTTP server that keeps users,
// tags, safe zones, notifications and events in memory and answers the endpoints that the app's
// data layer and Utils call under Value.APIURL, in the formats they parse.
// Start it with: java stubs/backend/Backend.java 8080
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Backend {
    public final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<Integer, Map<String, Object>> tags = new LinkedHashMap<>();
    public final Map<Integer, Map<String, Object>> safeZones = new LinkedHashMap<>();
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    private int nextId = 1;
    private final ServerSocket server;

    /** Thrown by a handler to answer an HTTP error status. */
    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public Backend(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StayHome backend stand-in on http://127.0.0.1:" + backend.port() + "/");
        Thread.currentThread().join();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) return;
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed: every call is a GET with its values in the query
            }
            // The target runs from the method to the last " HTTP/".
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" HTTP/"));
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            int status = 200;
            String body;
            try {
                synchronized (this) {
                    body = handle(path, query);
                }
            } catch (HttpError e) {
                status = e.status;
                body = json("message", e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                body = json("message", e.toString());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    String handle(String path, Map<String, String> q) throws HttpError {
        switch (path) {
            case "/AppUserApi/InsertUser": {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("id", nextId++);
                users.put((Integer) user.get("id"), user);
                return json(fillUser(user, q));
            }
            case "/AppUserApi/UpdateUser":
                return json(fillUser(user(q.get("ID")), q));
            case "/AppUserApi/Login":
                for (Map<String, Object> user : users.values()) {
                    if (user.get("identifyNumbuer").equals(q.get("IdentifyNumbuer"))) {
                        if (!user.get("passWord").equals(q.get("PassWord")))
                            throw new HttpError(401, "wrong password");
                        return json(user);
                    }
                }
                throw new HttpError(404, "unknown user");
            case "/AppUserApi/AddNewDevice": {
                Map<String, Object> user = user(q.get("UserID"));
                for (Map<String, Object> tag : tags.values()) {
                    if (tag.get("macAddress").equals(q.get("MacAddress"))) {
                        user.put("tagID", tag.get("id"));
                        user.put("macAddressTag", tag.get("macAddress"));
                        return json(user);
                    }
                }
                throw new HttpError(404, "unknown tag");
            }
            case "/AppUserApi/AddSafeZone": {
                Map<String, Object> user = user(q.get("UserID"));
                Map<String, Object> zone = new LinkedHashMap<>();
                zone.put("id", nextId++);
                zone.put("userID", user.get("id"));
                zone.put("lat", Double.parseDouble(q.get("Lat")));
                zone.put("lng", Double.parseDouble(q.get("Lng")));
                zone.put("address", "");
                zone.put("district", "");
                safeZones.put((Integer) user.get("id"), zone);
                user.put("safeZoneID", zone.get("id"));
                addEvent((Integer) user.get("id"), 0, 7);
                return json(user);
            }
            case "/TagBLEApi/Insert": {
                Map<String, Object> tag = new LinkedHashMap<>();
                tag.put("id", nextId++);
                tag.put("macAddress", q.get("MacAddress"));
                tag.put("name", q.get("Name"));
                tag.put("userName", q.get("UserName"));
                tag.put("geofenceID", 0);
                tag.put("createDate", format("dd/MM/yyyy HH:mm:ss", new Date()));
                tags.put((Integer) tag.get("id"), tag);
                return json(tag);
            }
            case "/TagApi/SelectTagBy": {
                Map<String, Object> tag = tags.get(Integer.parseInt(q.get("id")));
                if (tag == null) throw new HttpError(404, "unknown tag");
                return json("id", tag.get("id"), "macAddress", tag.get("macAddress"), "geofenceID", tag.get("geofenceID"));
            }
            case "/SafezoneApi/GetSafeZoneByUserID": {
                Map<String, Object> zone = safeZones.get(Integer.parseInt(q.get("id")));
                if (zone == null) throw new HttpError(404, "no safe zone");
                return json(zone);
            }
            case "/NotificationApi/InsertNotification": {
                int userID = Integer.parseInt(q.get("userID"));
                int type = Integer.parseInt(q.get("notificationTypeID"));
                Map<String, Object> notification = new LinkedHashMap<>();
                notification.put("id", nextId++);
                notification.put("notificationTypeID", type);
                notification.put("userID", userID);
                notification.put("message", q.get("message"));
                notification.put("lat", Double.parseDouble(q.get("lat")));
                notification.put("lng", Double.parseDouble(q.get("lng")));
                notification.put("state", Integer.parseInt(q.get("state")));
                notification.put("phoneBatteryMode", Integer.parseInt(q.get("phoneBatteryMode")));
                notification.put("deviceBattery", Double.parseDouble(q.get("deviceBattery")));
                notifications.add(notification);
                addEvent(userID, (Integer) notification.get("id"), type);
                return json(notification);
            }
            case "/EventApi/SelectNewestTop20":
            case "/EventApi/SelectNewest": {
                int userID = Integer.parseInt(q.get("userID"));
                int limit = path.endsWith("Top20") ? 20 : 1;
                StringBuilder array = new StringBuilder("[");
                for (int i = events.size() - 1; i >= 0 && limit > 0; i--) {
                    if (events.get(i).get("userID").equals(userID)) {
                        array.append(array.length() > 1 ? "," : "").append(json(events.get(i)));
                        limit--;
                    }
                }
                return array.append("]").toString();
            }
            default:
                throw new HttpError(404, "no endpoint " + path);
        }
    }

    private Map<String, Object> user(String id) throws HttpError {
        Map<String, Object> user = users.get(Integer.parseInt(id));
        if (user == null) throw new HttpError(404, "unknown user");
        return user;
    }

    private static Map<String, Object> fillUser(Map<String, Object> user, Map<String, String> q) {
        user.put("tagID", Integer.parseInt(q.get("TagID")));
        user.put("macAddressTag", q.get("MacAddressTag"));
        user.put("fullName", q.get("FullName"));
        user.put("identifyNumbuer", q.get("IdentifyNumbuer"));
        user.put("phoneNumber", q.get("PhoneNumber"));
        user.put("address", q.get("Address"));
        user.put("address2", q.get("Address2"));
        user.put("gender", Integer.parseInt(q.get("Gender")));
        user.put("birthday", String.format("%04d-%02d-%02dT00:00:00", Integer.parseInt(q.get("Birthday_Year")),
                Integer.parseInt(q.get("Birthday_Month")), Integer.parseInt(q.get("Birthday_Date"))));
        user.put("email", q.get("Email"));
        user.put("linkAvatar", q.get("LinkAvatar"));
        user.put("passWord", q.get("PassWord"));
        // the app sends 0 for no safe zone, which the server answers as null
        int safeZoneID = Integer.parseInt(q.get("SafeZoneID"));
        user.put("safeZoneID", safeZoneID == 0 ? null : safeZoneID);
        return user;
    }

    private void addEvent(int userID, int notificationID, int eventTypeID) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("id", nextId++);
        event.put("userID", userID);
        event.put("notificationID", notificationID);
        event.put("eventTypeID", eventTypeID);
        // UTC: the app adds 7 hours for the list
        event.put("timeStamp", format("yyyy-MM-dd'T'HH:mm:ss", new Date()));
        events.add(event);
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String json(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return json(map);
    }

    private static String json(Map<String, Object> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
            Object v = e.getValue();
            if (v == null) {
                out.append("null");
            } else if (v instanceof Number) {
                out.append(v);
            } else {
                out.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            }
        }
        return out.append("}").toString();
    }
}
