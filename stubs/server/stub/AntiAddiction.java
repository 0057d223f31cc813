package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the real-name and anti-addiction service (not part of the app). Keeps each user's
 * real-name record and play time in {@link Users.User} and computes the anti-addiction state from
 * them: an unverified user may play {@link #GUEST_SECONDS} in all; a minor may play
 * {@link #MINOR_DAY_SECONDS} a day, between {@link #PLAY_FROM} and {@link #PLAY_UNTIL}.
 * Gateway endpoints: /login/user/getTips, /login/realName/query, /login/antiAddict/report; log host:
 * /track/sdk/client/online. The real-name page is {@link #PAGE} on support.example; its form posts
 * to /realname/verify with the user's token.
 */
public final class AntiAddiction {

    public static final String PAGE = "https://support.example/realname/index.html";
    public static final String TEXT_VERSION = "1";
    public static final long GUEST_SECONDS = 3600;
    public static final long MINOR_DAY_SECONDS = 5400;
    public static final LocalTime PLAY_FROM = LocalTime.of(8, 0);
    public static final LocalTime PLAY_UNTIL = LocalTime.of(22, 0);
    /** The server's clock; a test may set another. */
    public static volatile Clock clock = Clock.systemDefaultZone();

    private AntiAddiction() {
    }

    static void install() {
        Gateway.route("/login/user/getTips", call -> Gateway.ok(texts()));
        Gateway.route("/login/realName/query", call -> {
            Users.User user = Users.byToken(call.authorization);
            return user == null ? Gateway.fail(1101, "token invalid") : Gateway.ok(realNameInfo(user));
        });
        Gateway.route("/track/sdk/client/online", AntiAddiction::online);
        Gateway.route("/login/antiAddict/report", call -> {
            Users.User user = Users.byToken(call.authorization);
            if (user == null) {
                return Gateway.fail(1101, "token invalid");
            }
            user.antiAddictState = state(user, call.body.optLong("dailyDuration"), call.body.optLong("totalDuration"));
            return Gateway.ok(new JSONObject().put("antiAddictState", user.antiAddictState));
        });
        StubServer.site("support.example", AntiAddiction::page);
    }

    /** The real-name record as the login answers and /login/realName/query give it. */
    public static JSONObject realNameInfo(Users.User user) throws JSONException {
        user.antiAddictState = state(user, playedToday(user), user.totalDuration);
        return new JSONObject()
                .put("realNameId", user.realNameId)
                .put("realNameStatus", user.realNameStatus)
                .put("antiAddictState", user.antiAddictState)
                .put("birthday", user.birthday)
                .put("age", user.birthday.isEmpty() ? 0 : age(user));
    }

    /** Records a verification: the ID number's birth date becomes the user's birthday. */
    public static boolean verify(Users.User user, String name, String idNumber) {
        // This stub accepts any 18-character number whose characters 7 to 14 parse as a date, and
        // it does not test the check digit or match the name to the number. A real-name service,
        // in contrast, confirms that the name and the ID number belong to the same person.
        if (name == null || name.isEmpty() || idNumber == null || !idNumber.matches("\\d{17}[\\dX]")) {
            return false;
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        user.realName = name;
        user.idNumber = idNumber;
        user.birthday = String.valueOf(birth.atStartOfDay(clock.getZone()).toInstant().toEpochMilli());
        user.realNameId = "RN" + user.id;
        user.realNameStatus = "NPPA_SUC";
        return true;
    }

    static String state(Users.User user, long daily, long total) {
        if (!user.realNameStatus.endsWith("_SUC")) {
            return total >= GUEST_SECONDS ? "NO_AUTH_GAME_TIME_LIMIT" : "NORMAL";
        }
        if (!user.birthday.isEmpty() && age(user) < 18) {
            LocalTime now = LocalTime.now(clock);
            if (now.isBefore(PLAY_FROM) || !now.isBefore(PLAY_UNTIL)) {
                return "MINOR_DAILY_LIMIT";
            }
            if (daily >= MINOR_DAY_SECONDS) {
                return "MINOR_GAME_TIME_LIMIT";
            }
        }
        return "NORMAL";
    }

    private static int age(Users.User user) {
        ZoneId zone = clock.getZone();
        LocalDate birth = java.time.Instant.ofEpochMilli(Long.parseLong(user.birthday)).atZone(zone).toLocalDate();
        return Period.between(birth, LocalDate.now(clock)).getYears();
    }

    private static long playedToday(Users.User user) {
        return LocalDate.now(clock).toString().equals(user.day) ? user.dayDuration : 0;
    }

    /** Online time: adds the seconds to the user's play time and answers it. */
    private static JSONObject online(Gateway.Call call) throws JSONException {
        Users.User user = Users.byId(Long.parseLong(call.body.optString("userId", "0")));
        if (user == null) {
            return Gateway.fail(404, "no such user");
        }
        String today = LocalDate.now(clock).toString();
        user.dayDuration = playedToday(user) + call.body.optLong("intervalTs");
        user.day = today;
        user.totalDuration += call.body.optLong("intervalTs");
        return Gateway.ok(new JSONObject().put("curDayDuration", user.dayDuration).put("totalDuration", user.totalDuration));
    }

    private static JSONObject texts() throws JSONException {
        return new JSONObject()
                .put("NoRealNameTips", "<p>根据国家规定，游戏用户需要进行实名认证。未实名的账号累计只能游戏1小时。</p>")
                .put("ChargeLimitTipsNoRealName", "<p>根据国家规定，未实名的账号不能充值，请先完成实名认证。</p>")
                .put("UnderAgeNonGameHours", "<p>未成年人只能在每日8时至22时进行游戏，当前为非游戏时段。</p>")
                .put("UnderAgeExpires", "<p>未成年人每日游戏时长不超过1.5小时，今日时长已用完。</p>")
                .put("TouristExpires", "<p>未实名账号的游戏时长已用完，完成实名认证后可继续游戏。</p>")
                .put("ChargeLimitTipsUnder8", "<p>未满8周岁的用户不能充值。</p>")
                .put("ChargeLimitTipsSingle", "<p>本次充值超过了未成年人单次充值的限额。</p>")
                .put("ChargeLimitTipsMonth", "<p>本月充值已达到未成年人每月充值的限额。</p>");
    }

    /** The real-name page and its form's endpoint. */
    private static void page(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/realname/verify")) {
            try {
                JSONObject form = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
                Users.User user = Users.byToken(form.optString("token"));
                JSONObject answer = user == null ? Gateway.fail(1101, "token invalid")
                        : verify(user, form.optString("name"), form.optString("idNumber"))
                        ? Gateway.ok(realNameInfo(user)) : Gateway.fail(400, "身份信息有误");
                StubServer.log("support.example " + path + " " + form + " -> " + answer);
                StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (path.equals("/realname/index.html")) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8", PAGE_HTML.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static final String PAGE_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>实名认证</title></head><body>"
            + "<h3>实名认证</h3>"
            + "<p><input id=\"name\" placeholder=\"真实姓名\"></p>"
            + "<p><input id=\"idNumber\" placeholder=\"身份证号码\"></p>"
            + "<p><button onclick=\"submitForm()\">提交</button></p><p id=\"tip\"></p>"
            + "<script>"
            + "function bridge(m, a) { return window._dsbridge ? _dsbridge.call(m, a === undefined ? '' : a) : null; }"
            + "function submitForm() {"
            + " var info = JSON.parse(bridge('getUserInfo') || '{\"content\":{}}').content;"
            + " fetch('/realname/verify', {method: 'POST', body: JSON.stringify({token: info.token,"
            + "  name: document.getElementById('name').value, idNumber: document.getElementById('idNumber').value})})"
            + " .then(function (r) { return r.json(); }).then(function (a) {"
            + "  if (a.code == 200) { bridge('handleBackGame'); }"
            + "  else if (a.code == 1101) { bridge('handleTokenExpired', JSON.stringify({statusCode: '1101'})); }"
            + "  else { document.getElementById('tip').innerText = a.msg; } });"
            + "}"
            + "</script></body></html>";
}
