package stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the PC side of scan login and scan pay (not part of the app): the QR codes that the
 * PC page shows, and the gateway's two scan endpoints, which keep each code's state. A login code
 * goes SUCCESS (scanned) then CONFIRM (the PC session is logged in); a pay code goes SUCCESS then
 * PRE_ORDER (the order the phone made for it).
 */
public final class PcScan {

    /** One code the PC page showed. */
    public static final class Code {
        public final String uuid;
        /** The user a pay code is for; 0 for a login code. */
        public final long productUserId;
        /** NEW until the phone reports it. */
        public volatile String state = "NEW";
        /** The user whose phone reported the code. */
        public volatile long userId;

        Code(String uuid, long productUserId) {
            this.uuid = uuid;
            this.productUserId = productUserId;
        }
    }

    private static final Map<String, Code> CODES = new ConcurrentHashMap<>();

    private PcScan() {
    }

    static void install() {
        Gateway.route("/login/pc/scanCode/login", call -> report(call, "pcScanCodeLoginStatus", false));
        Gateway.route("/charge/pay/pc/scanCode/preOrder", call -> report(call, "pcScanCodePayParamStatus", true));
    }

    /** The text of the PC page's login QR code for the app {@code packageName}. */
    public static String loginCode(String packageName) throws Exception {
        return show(new JSONObject().put("packageName", packageName).put("money", ""), 0);
    }

    /** The text of the PC page's QR code for an order of {@code money} (yuan) by user {@code productUserId}. */
    public static String payCode(String packageName, long productUserId, int money) throws Exception {
        return show(new JSONObject().put("packageName", packageName).put("money", String.valueOf(money))
                .put("productUserId", String.valueOf(productUserId)).put("goodsName", "元宝")
                .put("goodsDesc", money * 10 + "元宝").put("gameOrderId", "cp" + System.currentTimeMillis())
                .put("rolePower", "1200").put("roleVip", "3").put("roleId", "r1").put("roleName", "角色一")
                .put("serverId", "s1").put("serverName", "一区").put("amountType", "CNY")
                .put("callbackText", "pc"), productUserId);
    }

    /** The code whose text this is, as the server keeps it. */
    public static Code code(String text) throws Exception {
        String json = new String(Gateway.aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(text)),
                StandardCharsets.UTF_8);
        return CODES.get(new JSONObject(json).getString("uuid"));
    }

    /** Base64 (with line breaks, as Android's DEFAULT) of the AES of the code's JSON. */
    private static String show(JSONObject json, long productUserId) throws Exception {
        String uuid = UUID.randomUUID().toString();
        CODES.put(uuid, new Code(uuid, productUserId));
        byte[] secret = Gateway.aes(Cipher.ENCRYPT_MODE, json.put("uuid", uuid).toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(secret) + "\n";
    }

    /** SUCCESS moves a new code on; CONFIRM or PRE_ORDER a scanned one, by the same user. */
    private static JSONObject report(Gateway.Call call, String statusKey, boolean pay) throws Exception {
        Users.User user = Users.byToken(call.authorization);
        if (user == null) {
            return Gateway.fail(1101, "登录已失效，请重新登录");
        }
        Code code = CODES.get(call.body.optString("uuid"));
        if (code == null || pay != (code.productUserId != 0)) {
            return Gateway.fail(4001, "二维码无效，请刷新后重试");
        }
        String status = call.body.optString(statusKey);
        synchronized (code) {
            if (pay && code.productUserId != user.id) {
                return Gateway.fail(4003, "订单不属于当前账号");
            }
            if (status.equals("SUCCESS") && code.state.equals("NEW")) {
                code.userId = user.id;
            } else if (!(status.equals(pay ? "PRE_ORDER" : "CONFIRM") && code.state.equals("SUCCESS")
                    && code.userId == user.id)) {
                return Gateway.fail(4002, "二维码已失效，请刷新后重试");
            }
            code.state = status;
        }
        return Gateway.ok(null);
    }
}
