package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK gateway's transport (not part of the app), as BaseHttpClient speaks it: a
 * POST body is the AES ciphertext (SE's key, raw bytes) of a JSON object, and a 200 answer is the
 * ciphertext of a {code,msg,data} envelope; GET answers are plain JSON. Each area registers its
 * endpoints with {@link #route}; every call is kept in {@link #calls}. {@link Limits} answers a
 * device over its rate with HTTP 429 and asks for a captcha after repeated failures.
 */
public final class Gateway {

    /** Answers one endpoint: returns the envelope, built with {@link #ok} or {@link #fail}. */
    public interface Route {
        JSONObject answer(Call call) throws Exception;
    }

    /** One request as the gateway received it. */
    public static final class Call {
        public final String path;
        /** The decrypted JSON body of a POST; an empty object for a GET. */
        public final JSONObject body;
        /** Authorization header, or null. */
        public final String authorization;
        /** Whether the request carried the header Gray-Version: true. */
        public final boolean gray;
        /** The envelope answered, set once answered. */
        public volatile JSONObject answer;

        Call(String path, JSONObject body, String authorization, boolean gray) {
            this.path = path;
            this.body = body;
            this.authorization = authorization;
            this.gray = gray;
        }
    }

    static final String[] HOSTS = {"gateway.example", "gw.platform.example", "log.platform.example"};
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII);
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** Every call received, in order. */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    private Gateway() {
    }

    static void install() {
        for (String host : HOSTS) {
            StubServer.site(host, Gateway::serve);
        }
    }

    /** Registers the endpoint {@code path} (without the query) on every gateway host; returns the one it replaces. */
    public static Route route(String path, Route route) {
        return ROUTES.put(path, route);
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "success").put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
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

    private static void serve(HttpExchange exchange, String path) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String method = exchange.getRequestMethod();
        boolean post = method.equals("POST") || method.equals("PUT");
        try {
            JSONObject body = new JSONObject();
            if (post) {
                byte[] raw = StubServer.body(exchange);
                body = new JSONObject(raw.length == 0 ? "{}" : new String(aes(Cipher.DECRYPT_MODE, raw), StandardCharsets.UTF_8));
            }
            Call call = new Call(path, body, exchange.getRequestHeaders().getFirst("Authorization"),
                    "true".equals(exchange.getRequestHeaders().getFirst("Gray-Version")));
            calls.add(call);
            String device = Limits.device(call, exchange);
            String limited = Limits.rate(device);
            if (limited != null) {
                JSONObject plain = new JSONObject().put("code", 429).put("message", limited);
                call.answer = plain;
                StubServer.log(host + path + " -> HTTP 429 " + plain);
                StubServer.send(exchange, 429, "application/json", plain.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer = Limits.captcha(device, call);
            if (answer == null) {
                Route route = ROUTES.get(path);
                answer = route == null ? fail(404, "no such api " + path) : route.answer(call);
                Limits.answered(device, call, answer);
            }
            call.answer = answer;
            StubServer.log(host + path + " " + body + " -> " + answer);
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            StubServer.send(exchange, 200, "application/json", post ? aes(Cipher.ENCRYPT_MODE, bytes) : bytes);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** AES/ECB/PKCS5Padding with SE's key, as the app's SE class does. */
    static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }
}
