package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics tracker (not part of the app) on the hosts of the tracker's Config:
 * bodies both ways are the AES ciphertext (PointAes's key, raw bytes) of a JSON object, as
 * PointGetDataImpl sends them. /track/sdk/client/behavior takes {header, dataList} batches,
 * /track/sdk/client/sbxx issues a device id and keeps it per device, /track/sdk/client/online adds
 * the reported seconds to the user's daily and total play time and answers them. Every call is
 * kept in {@link #calls}.
 */
public final class Tracker {

    /** One request as the tracker received it. */
    public static final class Call {
        public final String host;
        public final String path;
        public final JSONObject body;
        /** The answer sent, set once answered. */
        public volatile JSONObject answer;

        Call(String host, String path, JSONObject body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }

        /** The dataList items of a behaviour call that carry an entity under {@code shortName}. */
        public List<JSONObject> items(String shortName) {
            List<JSONObject> found = new CopyOnWriteArrayList<>();
            JSONArray list = body.optJSONArray("dataList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i).optJSONObject(shortName);
                if (item != null) {
                    found.add(item);
                }
            }
            return found;
        }
    }

    public static final String BEHAVIOR = "/track/sdk/client/behavior";
    public static final String SBXX = "/track/sdk/client/sbxx";
    public static final String ONLINE = "/track/sdk/client/online";

    static final String[] HOSTS = {"sdklog.tracker.example", "logtest.tracker.example", "hwtrack.tracker.example"};
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII);
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    /** Every call received, in order. */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    /** The next this many calls answer code 500. */
    public static volatile int failures = 0;
    /** Device id issued per device (its android id, else imei, else oaid). */
    private static final Map<String, String> DEVICE_IDS = new ConcurrentHashMap<>();
    /** Per user: {day number, seconds that day, seconds in total}. */
    private static final Map<String, long[]> PLAY_TIME = new ConcurrentHashMap<>();

    private Tracker() {
    }

    static void install() {
        for (String host : HOSTS) {
            StubServer.site(host, Tracker::serve);
        }
    }

    private static void serve(HttpExchange exchange, String path) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        try {
            JSONObject body = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, StubServer.body(exchange)), StandardCharsets.UTF_8));
            Call call = new Call(host, path, body);
            JSONObject answer = answer(call);
            call.answer = answer;
            calls.add(call);
            StubServer.log(host + path + " " + body + " -> " + answer);
            StubServer.send(exchange, 200, "application/json", aes(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONObject answer(Call call) throws JSONException {
        if (failures > 0) {
            failures--;
            return result(500, "failure asked for", null);
        }
        switch (call.path) {
            case BEHAVIOR:
                if (call.body.optJSONArray("dataList") == null) {
                    return result(400, "no dataList", null);
                }
                return result(200, "success", null);
            case SBXX:
                String device = first(call.body, "androidId", "imei", "oaid");
                if (device == null) {
                    return result(400, "no device", null);
                }
                String id = DEVICE_IDS.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
                return result(200, "success", new JSONObject().put("sbxx", id));
            case ONLINE:
                String user = call.body.optString("userId");
                int seconds = call.body.optInt("intervalTs");
                if (user.isEmpty() || seconds <= 0) {
                    return result(400, "no user or interval", null);
                }
                long now = System.currentTimeMillis();
                long[] time = played(user, now);
                time[1] += seconds;
                time[2] += seconds;
                return result(200, "success", new JSONObject().put("curDayDuration", time[1])
                        .put("totalDuration", time[2]).put("currentTime", now));
            default:
                return result(404, "no such api " + call.path, null);
        }
    }

    /** The user's play time record, today's seconds reset when the day has changed. */
    private static long[] played(String user, long now) {
        long[] time = PLAY_TIME.computeIfAbsent(user, u -> new long[3]);
        if (time[0] != now / DAY_MILLIS) {
            time[0] = now / DAY_MILLIS;
            time[1] = 0;
        }
        return time;
    }

    private static String first(JSONObject body, String... keys) {
        for (String key : keys) {
            String value = body.optString(key);
            if (!value.isEmpty() && !value.equals("null")) {
                return value;
            }
        }
        return null;
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? result : result.put("data", data);
    }

    /** The last call to {@code path}, or null. */
    public static Call last(String path) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** AES/ECB/PKCS5Padding with PointAes's key, as PointAes does. */
    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }
}
