package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's guards in the stand-in server (not part of the app), computed from the requests it
 * receives, and the captcha provider they rest on.
 * <ul>
 * <li>Rate: a device (common.deviceId, else common.sbxx, else the Authorization header, else the
 * caller's address) gets HTTP 429 with a plain {code:429,message} once it has had
 * {@link #rateLimit} requests answered within {@link #RATE_WINDOW_MILLIS}.</li>
 * <li>Captcha: after {@link #FAILURES_BEFORE_CAPTCHA} refused attempts in a row on one path, a device's
 * next request there gets code 6001, until a request carries common.requestLimit with a ticket
 * that the provider issued (6002 when the ticket is not one).</li>
 * <li>The provider turing.captcha.qcloud.com: TCaptcha.js, the check that cindex.html shows, and
 * /ticket, which issues the ticket and randstr that the check hands back on a pass.</li>
 * </ul>
 */
public final class Limits {

    public static volatile int rateLimit = 30;

    private static final long RATE_WINDOW_MILLIS = 10_000;
    private static final int FAILURES_BEFORE_CAPTCHA = 3;
    private static final Map<String, Deque<Long>> ANSWERED = new ConcurrentHashMap<>();
    private static final Map<String, Integer> FAILURES = new ConcurrentHashMap<>();
    /** Tickets issued and not yet used, with their randstr. */
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();

    private Limits() {
    }

    static void install() {
        StubServer.site("turing.captcha.qcloud.com", Limits::serveProvider);
    }

    static String device(Gateway.Call call, HttpExchange exchange) {
        JSONObject common = call.body.optJSONObject("common");
        for (String key : new String[]{"deviceId", "sbxx"}) {
            String id = common == null ? "" : common.optString(key);
            if (!id.isEmpty() && !id.equals("null")) {
                return id;
            }
        }
        return call.authorization != null ? call.authorization : exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The 429 message when the device is over its rate, else null (and the request counts). */
    static String rate(String device) {
        Deque<Long> times = ANSWERED.computeIfAbsent(device, d -> new ArrayDeque<>());
        long now = System.currentTimeMillis();
        synchronized (times) {
            while (!times.isEmpty() && now - times.peekFirst() >= RATE_WINDOW_MILLIS) {
                times.pollFirst();
            }
            if (times.size() >= rateLimit) {
                return "请求过于频繁，请稍后再试";
            }
            times.addLast(now);
        }
        return null;
    }

    /** The 6001/6002 envelope the request gets instead of its endpoint's answer, or null. */
    static JSONObject captcha(String device, Gateway.Call call) throws JSONException {
        String key = device + " " + call.path;
        JSONObject common = call.body.optJSONObject("common");
        JSONObject limit = common == null ? null : common.optJSONObject("requestLimit");
        if (limit != null) {
            String randstr = TICKETS.remove(limit.optString("ticket"));
            if (randstr == null || !randstr.equals(limit.optString("randstr"))) {
                return Gateway.fail(6002, "人机验证未通过");
            }
            FAILURES.remove(key);
            return null;
        }
        if (FAILURES.getOrDefault(key, 0) >= FAILURES_BEFORE_CAPTCHA) {
            return Gateway.fail(6001, "请完成人机验证");
        }
        return null;
    }

    /**
     * Counts the endpoint's answer: a refused attempt in a row, or a success that clears the count.
     * An unknown path (404) and an expired token (1101-1103) are no attempts a captcha would stop.
     */
    static void answered(String device, Gateway.Call call, JSONObject answer) {
        String key = device + " " + call.path;
        int code = answer.optInt("code");
        if (code == 200) {
            FAILURES.remove(key);
        } else if (code != 404 && (code < 1101 || code > 1103)) {
            FAILURES.merge(key, 1, Integer::sum);
        }
    }

    private static void serveProvider(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        if (path.equals("/ticket")) {
            String ticket = "t-" + UUID.randomUUID().toString().replace("-", "");
            String randstr = "@" + UUID.randomUUID().toString().substring(0, 6);
            TICKETS.put(ticket, randstr);
            StubServer.log("captcha ticket issued for " + StubServer.query(exchange).get("aid"));
            String json = "{\"ret\":0,\"ticket\":\"" + ticket + "\",\"randstr\":\"" + randstr + "\"}";
            StubServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/TCaptcha.js")) {
            StubServer.send(exchange, 200, "application/javascript", SCRIPT.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The check: a panel with a pass button (fetches a ticket) and a close button (ret 2). */
    private static final String SCRIPT = String.join("\n",
            "function TencentCaptcha(appid, callback, options) {",
            "  this.show = function () {",
            "    var panel = document.createElement('div');",
            "    panel.style.cssText = 'position:fixed;left:10%;right:10%;top:30%;padding:16px;background:#fff;"
                    + "border-radius:8px;text-align:center;font:16px sans-serif';",
            "    panel.innerHTML = '<p>安全验证</p><button id=\"pass\">我不是机器人</button> <button id=\"close\">关闭</button>';",
            "    document.body.appendChild(panel);",
            "    if (options && options.ready) options.ready({width: panel.offsetWidth, height: panel.offsetHeight});",
            "    document.getElementById('close').onclick = function () { callback({ret: 2, appid: appid}); };",
            "    document.getElementById('pass').onclick = function () {",
            "      var xhr = new XMLHttpRequest();",
            "      xhr.open('GET', 'https://turing.captcha.qcloud.com/ticket?aid=' + encodeURIComponent(appid));",
            "      xhr.onload = function () { var r = JSON.parse(xhr.responseText); r.appid = appid; callback(r); };",
            "      xhr.onerror = function () { panel.firstChild.textContent = '网络异常，请重试'; };",
            "      xhr.send();",
            "    };",
            "  };",
            "}");
}
