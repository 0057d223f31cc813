/*
 * Registers the account routes on Gateway and answers requests to api.weixin.qq.com through
 * StubServer. The account handlers turn the request body or its authorization into lookups and
 * changes of Users records and answer through Gateway.ok or Gateway.fail. Phone, one-key, QQ,
 * WeChat and visitor logins go through loginOrCreate, so a first login creates the user and sets
 * newProductUser in the answer. A verification code is kept per number until it matches once or a
 * newer one replaces it. The WeChat login accepts only an openid that weChatToken has handed out,
 * so the code exchange at the WeChat API must come first.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK gateway's account endpoints and the WeChat API (not part of the app): the
 * SDK config, registration and every login method, verification codes, phone binding and the
 * agreement and activation reports. Each answer is worked out from the {@link Users} records; the
 * verification codes it sends are printed to its log so that a user can type them.
 */
public final class Accounts {

    /** The WeChat app id and secret the init config hands out; the WeChat API checks them. */
    public static final String WECHAT_APP_ID = "wx5f1e2d3c4b5a6978";
    public static final String WECHAT_SECRET = "c0ffee5ecre7";
    /** The login methods the init config offers, as ViewLoginHelper.filterLoginTypes reads them. */
    public static volatile String loginMethods = "MOBILE|CUSTOMER|VISITOR|WECHAT|QQ|ONE_KEY|EMAIL|APPLE";
    /** Payments follow the anti-addiction pay limits. */
    public static volatile boolean needPayAuth = true;
    /** The privacy dialog is forced on the first start (-Dstub.forceAgreement=false: the login opens at once). */
    public static volatile boolean forceAgreementAlert = Boolean.parseBoolean(System.getProperty("stub.forceAgreement", "true"));
    /** The last verification code sent to each phone number. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Device ids that reported their activation. */
    public static final Set<String> activated = ConcurrentHashMap.newKeySet();

    private static final Map<String, String> WECHAT_TOKENS = new ConcurrentHashMap<>();
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void install() {
        Gateway.route("/login/user/init", call -> Gateway.ok(initConfig()));
        Gateway.route("/login/user/getTipsAgreement", call -> Gateway.ok(tipsAgreement()));
        Gateway.route("/login/user/activation/report", Accounts::activation);
        Gateway.route("/login/user/register/customer", Accounts::register);
        Gateway.route("/login/user/login/customer", Accounts::loginAccount);
        Gateway.route("/login/user/login/visitor", Accounts::loginVisitor);
        Gateway.route("/login/verifyCode/send", Accounts::sendCode);
        Gateway.route("/login/user/login/mobile", Accounts::loginMobile);
        Gateway.route("/login/user/login/onekey", Accounts::loginOneKey);
        Gateway.route("/login/user/login/qq", Accounts::loginQq);
        Gateway.route("/login/user/login/wechat", Accounts::loginWeChat);
        Gateway.route("/login/token/login", Accounts::loginToken);
        Gateway.route("/login/user/bind/mobile", Accounts::bindMobile);
        Gateway.route("/login/user/agreement/save", Accounts::saveAgreement);
        StubServer.site("api.weixin.qq.com", (exchange, path) -> {
            Map<String, String> q = StubServer.query(exchange);
            JSONObject answer;
            try {
                // Any other path, /sns/oauth2/refresh_token included, gets errcode 40001 here,
                // unlike the WeChat API, which refreshes an access token at that path.
                answer = path.equals("/sns/oauth2/access_token") ? weChatToken(q)
                        : path.equals("/sns/userinfo") ? weChatUserInfo(q) : weChatError(40001, "invalid api");
            } catch (JSONException e) {
                throw new java.io.IOException(e);
            }
            StubServer.log("api.weixin.qq.com" + path + " -> " + answer);
            StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The SDK config of /login/user/init: the sinks that AccountStore.init fills. */
    static JSONObject initConfig() throws JSONException {
        JSONObject images = new JSONObject().put("wechatName", "微信登录").put("otherName", "其他方式登录")
                .put("emailName", "邮箱登录");
        return new JSONObject()
                .put("realNameConfig", realNameConfig().toString())
                .put("realNameTextVersion", AntiAddiction.TEXT_VERSION)
                .put("loginMethods", loginMethods)
                .put("logoInvisible", false)
                .put("loginImages", images)
                .put("wechatAppId", WECHAT_APP_ID)
                .put("wechatSecret", WECHAT_SECRET)
                .put("qqAppId", "1101234567")
                .put("payReferer", Cashier.SITE)
                .put("userCenterUrl", Cashier.SITE + "/h5/usercenter")
                .put("customerServiceUrl", "https://kf2.service.example/wap/PlayerWap/index/display_mode/15/info/")
                .put("gameConventionUrl", Cashier.SITE + "/h5/convention");
    }

    static JSONObject tipsAgreement() throws JSONException {
        String agreement = "<div>请阅读<a href='userAgreementUrl'>《游戏用户协议》</a>、<a href='privacyAgreementUrl'>"
                + "《隐私政策》</a>和<a href='childRuleUrl'>《儿童信息保护规则》</a>，同意后开始游戏。</div>";
        return new JSONObject().put("agreement", agreement)
                .put("userAgreementUrl", Cashier.SITE + "/h5/agreement/user")
                .put("privacyAgreementUrl", Cashier.SITE + "/h5/agreement/privacy")
                .put("childRuleUrl", Cashier.SITE + "/h5/agreement/child")
                .put("showLogo", true)
                .put("forceAgreementAlert", forceAgreementAlert);
    }

    private static JSONObject activation(Gateway.Call call) throws JSONException {
        JSONObject device = call.body.optJSONObject("deviceInfo");
        String id = device == null ? "" : device.optString("uuid");
        if (id.isEmpty()) {
            return Gateway.fail(1000, "缺少设备信息");
        }
        activated.add(id);
        return Gateway.ok(new JSONObject());
    }

    private static JSONObject register(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("accountPsdRegister");
        String account = p == null ? "" : p.optString("account");
        String psd = p == null ? "" : p.optString("psd");
        if (account.isEmpty() || psd.isEmpty()) {
            return Gateway.fail(1000, "账号或密码不能为空");
        }
        if (Users.find(u -> account.equals(u.account)) != null) {
            return Gateway.fail(1001, "该账号已被注册");
        }
        Users.User user = Users.create();
        user.account = account;
        user.password = psd;
        return Gateway.ok(null);
    }

    private static JSONObject loginAccount(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("accountPsdRegister");
        String account = p == null ? "" : p.optString("account");
        String psd = p == null ? "" : p.optString("psd");
        Users.User user = Users.find(u -> account.equals(u.account));
        if (user == null || !psd.equals(user.password)) {
            return Gateway.fail(1002, "账号或密码错误");
        }
        return Gateway.ok(login(user, false));
    }

    private static JSONObject loginVisitor(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("visitorAccountParams");
        String visitorId = p == null ? "" : p.optString("visitorId");
        if (visitorId.isEmpty()) {
            return Gateway.fail(1000, "缺少游客标识");
        }
        return loginOrCreate(u -> visitorId.equals(u.visitorId), u -> u.visitorId = visitorId);
    }

    private static JSONObject sendCode(Gateway.Call call) throws JSONException {
        String mobile = call.body.optString("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return Gateway.fail(1003, "手机号格式不正确");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(mobile, code);
        StubServer.log("SMS to " + mobile + ": verification code " + code);
        return Gateway.ok(null);
    }

    /** Checks and uses up the code sent to {@code mobile}. */
    private static boolean codeMatches(String mobile, String code) {
        return code != null && !code.isEmpty() && codes.remove(mobile, code);
    }

    private static JSONObject loginMobile(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("mobileAccountParams");
        String mobile = p == null ? "" : p.optString("mobile");
        if (!codeMatches(mobile, p == null ? null : p.optString("code"))) {
            return Gateway.fail(1004, "验证码错误或已失效");
        }
        return loginOrCreate(u -> mobile.equals(u.phone), u -> u.phone = mobile);
    }

    /** Logs in the first user that matches, or a new one that {@code init} sets up. */
    private static JSONObject loginOrCreate(Predicate<Users.User> match, Consumer<Users.User> init) throws JSONException {
        Users.User user = Users.find(match);
        boolean created = user == null;
        if (created) {
            user = Users.create();
            init.accept(user);
        }
        return Gateway.ok(login(user, created));
    }

    /** The number-auth stand-in's token names the phone it stands for: "phone:NUMBER", Base64. */
    private static JSONObject loginOneKey(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("oneKeyParams");
        String phone;
        try {
            phone = new String(Base64.getDecoder().decode(p == null ? "" : p.optString("token")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            phone = "";
        }
        if (!phone.matches("phone:1\\d{10}")) {
            return Gateway.fail(1005, "一键登录认证失败");
        }
        String mobile = phone.substring(6);
        return loginOrCreate(u -> mobile.equals(u.phone), u -> u.phone = mobile);
    }

    private static JSONObject loginQq(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("qqAccountParams");
        String openId = p == null ? "" : p.optString("openId");
        if (openId.isEmpty()) {
            return Gateway.fail(1006, "QQ授权失败");
        }
        return loginOrCreate(u -> openId.equals(u.qqOpenId), u -> u.qqOpenId = openId);
    }

    private static JSONObject loginWeChat(Gateway.Call call) throws JSONException {
        JSONObject p = call.body.optJSONObject("wechatAccountParams");
        String openId = p == null ? "" : p.optString("openId");
        if (openId.isEmpty() || !WECHAT_TOKENS.containsValue(openId)) {
            return Gateway.fail(1007, "微信授权失败");
        }
        return loginOrCreate(u -> openId.equals(u.weChatOpenId), u -> u.weChatOpenId = openId);
    }

    private static JSONObject loginToken(Gateway.Call call) throws JSONException {
        Users.User user = Users.byToken(call.authorization);
        if (user == null) {
            return Gateway.fail(1101, "登录已过期，请重新登录");
        }
        return Gateway.ok(login(user, false));
    }

    private static JSONObject bindMobile(Gateway.Call call) throws JSONException {
        Users.User user = Users.byToken(call.authorization);
        if (user == null) {
            return Gateway.fail(1101, "登录已过期，请重新登录");
        }
        JSONObject p = call.body.optJSONObject("mobileAccountParams");
        String mobile = p == null ? "" : p.optString("mobile");
        if (Users.find(u -> mobile.equals(u.phone) && u != user) != null) {
            return Gateway.fail(1008, "该手机号已绑定其他账号");
        }
        if (!codeMatches(mobile, p == null ? null : p.optString("code"))) {
            return Gateway.fail(1004, "验证码错误或已失效");
        }
        user.phone = mobile;
        return Gateway.ok(null);
    }

    private static JSONObject saveAgreement(Gateway.Call call) throws JSONException {
        Users.User user = Users.byToken(call.authorization);
        if (user == null) {
            return Gateway.fail(1101, "登录已过期，请重新登录");
        }
        user.agreeAgreement = call.body.optInt("agreeAgreement") == 1;
        return Gateway.ok(null);
    }

    /** A new token and the AccountPsdLoginBean the login endpoints answer. */
    static JSONObject login(Users.User user, boolean created) throws JSONException {
        String token = Users.issueToken(user);
        long now = System.currentTimeMillis();
        return new JSONObject()
                .put("userToken", token)
                .put("userId", user.id)
                .put("loginTime", now)
                .put("sign", md5(user.id + ":" + now + ":" + token))
                .put("mobile", user.phone == null ? "" : user.phone)
                .put("newProductUser", created)
                .put("agreeAgreement", user.agreeAgreement)
                .put("realNameInfo", realNameInfo(user));
    }

    /** The real-name switches that AntiAddictionManager.init parses (its RealNameConfigBean). */
    static JSONObject realNameConfig() throws JSONException {
        return new JSONObject().put("needLoginAuth", true).put("needPayAuth", needPayAuth).put("gameTimeLimit", true)
                .put("reportInterval", 60).put("authUrl", AntiAddiction.PAGE).put("limitType", 1);
    }

    /** The user's real-name record as the login answers carry it. */
    static JSONObject realNameInfo(Users.User user) throws JSONException {
        return AntiAddiction.realNameInfo(user);
    }

    // ------------------------------------ WeChat API ------------------------------------

    /**
     * Exchanges the code that the WeChat stand-in handed to WXEntryActivity: it names the WeChat user
     * ("wxuser:NAME:NONCE", Base64 URL-safe) and works once.
     */
    private static JSONObject weChatToken(Map<String, String> q) throws JSONException {
        if (!WECHAT_APP_ID.equals(q.get("appid")) || !WECHAT_SECRET.equals(q.get("secret"))) {
            return weChatError(40125, "invalid appsecret");
        }
        String code = q.getOrDefault("code", "");
        String[] parts;
        try {
            parts = new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8).split(":");
        } catch (IllegalArgumentException e) {
            parts = new String[0];
        }
        if (parts.length != 3 || !parts[0].equals("wxuser") || !USED_CODES.add(code)) {
            return weChatError(40029, "invalid code");
        }
        String openId = "o" + md5(WECHAT_APP_ID + parts[1]).substring(0, 27);
        String accessToken = md5(code + System.nanoTime());
        // Tokens stay in this map for the life of the process and are never checked against
        // expires_in, unlike the WeChat API, where an access token lapses after 7200 seconds.
        WECHAT_TOKENS.put(accessToken, openId);
        return new JSONObject().put("access_token", accessToken).put("expires_in", 7200)
                .put("refresh_token", md5(accessToken)).put("openid", openId).put("scope", "snsapi_userinfo")
                .put("unionid", "u" + md5(parts[1]).substring(0, 27));
    }

    private static JSONObject weChatUserInfo(Map<String, String> q) throws JSONException {
        String openId = WECHAT_TOKENS.get(q.getOrDefault("access_token", ""));
        if (openId == null || !openId.equals(q.get("openid"))) {
            return weChatError(40014, "invalid access_token");
        }
        // Only openid, nickname, sex and headimgurl come back here, unlike the WeChat API, whose
        // user info also carries fields such as province, city, country and privilege.
        return new JSONObject().put("openid", openId).put("nickname", "微信用户" + openId.substring(openId.length() - 4))
                .put("sex", 0).put("headimgurl", "");
    }

    private static JSONObject weChatError(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
