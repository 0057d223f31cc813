package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's pay endpoints and its H5 site api.example (not part of the app): pay
 * init creates an order for the logged-in user and answers the cashier page; no payment provider
 * stands behind the cashier's pay button, so it answers the order as it is (unpaid, unless a test
 * has set it paid) and tells the app that state through the page bridge's zfFinishNotify; the user
 * centre offers switch account, bind phone, real name, change phone and refresh. The WeChat and
 * Alipay apps a real cashier hands off to are outside apps and are not rebuilt.
 */
public final class Cashier {

    public static final String SITE = "https://api.example";
    /** Order states as the cashier page reports them: 1 waiting, 2 paid. */
    public static final int UNPAID = 1;
    public static final int PAID = 2;

    public static final class Order {
        public final String id;
        public final long userId;
        public final int money;
        public final String goodName;
        public final String cpOrderId;
        public final String month = java.time.YearMonth.now().toString();
        public volatile int state = UNPAID;

        Order(String id, long userId, int money, String goodName, String cpOrderId) {
            this.id = id;
            this.userId = userId;
            this.money = money;
            this.goodName = goodName;
            this.cpOrderId = cpOrderId;
        }
    }

    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ORDER = new AtomicLong(20240001);

    private Cashier() {
    }

    static void install() {
        Gateway.route("/charge/pay/payInit", Cashier::payInit);
        Gateway.route("/charge/pay/queryResult", call -> {
            Order order = orders.get(call.body.optString("orderId"));
            Users.User user = Users.byToken(call.authorization);
            if (user == null) {
                return Gateway.fail(1101, "登录已过期，请重新登录");
            }
            return order == null || order.userId != user.id ? Gateway.fail(2002, "订单不存在") : Gateway.ok(order.state);
        });
        StubServer.site("api.example", Cashier::serve);
    }

    private static JSONObject payInit(Gateway.Call call) throws JSONException {
        Users.User user = Users.byToken(call.authorization);
        if (user == null) {
            return Gateway.fail(1101, "登录已过期，请重新登录");
        }
        JSONObject p = call.body.optJSONObject("preOrderParam");
        int money = p == null ? 0 : p.optInt("money");
        if (money <= 0) {
            return Gateway.fail(2001, "订单金额错误");
        }
        int limit = payLimit(user, money);
        if (limit != 0) {
            return Gateway.fail(2100 + limit, "根据防沉迷规定，当前账号无法完成此次支付");
        }
        Order order = new Order("O" + NEXT_ORDER.getAndIncrement(), user.id, money, p.optString("goodName"),
                p.optString("cpOrderId"));
        orders.put(order.id, order);
        return Gateway.ok(new JSONObject().put("orderId", order.id).put("payUrl", SITE + "/h5/cashier")
                .put("data", "orderId=" + order.id));
    }

    /**
     * Which pay limit refuses this payment (the anti-addiction plugin's codes): 1 no real name, 2 under
     * 8, 3 over a minor's single limit (50 yuan under 16, else 100), 4 over the monthly limit (200
     * under 16, else 400); 0 none.
     */
    static int payLimit(Users.User user, int money) throws JSONException {
        if (!Accounts.needPayAuth) {
            return 0;
        }
        JSONObject realName = Accounts.realNameInfo(user);
        String status = realName.optString("realNameStatus");
        if (!status.endsWith("_SUC")) {
            return 1;
        }
        int age = realName.optInt("age", 18);
        if (age >= 18) {
            return 0;
        }
        if (age < 8) {
            return 2;
        }
        int paidThisMonth = 0;
        String month = java.time.YearMonth.now().toString();
        for (Order order : orders.values()) {
            if (order.userId == user.id && order.state == PAID && order.month.equals(month)) {
                paidThisMonth += order.money;
            }
        }
        if (money > (age < 16 ? 50 : 100)) {
            return 3;
        }
        return paidThisMonth + money > (age < 16 ? 200 : 400) ? 4 : 0;
    }

    private static void serve(HttpExchange exchange, String path) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        String page;
        if (path.equals("/h5/cashier")) {
            page = cashier(orders.get(q.getOrDefault("orderId", "")));
        } else if (path.equals("/h5/cashier/pay")) {
            Order order = orders.get(q.getOrDefault("orderId", ""));
            StubServer.log("api.example" + path + " " + q + " -> " + (order == null ? "no such order" : "state " + order.state));
            send(exchange, order == null ? 404 : 200, "application/json", "{\"state\":\"" + (order == null ? 0 : order.state) + "\"}");
            return;
        } else if (path.equals("/h5/usercenter")) {
            page = userCenter(Users.byToken(q.get("token")));
        } else if (path.equals("/h5/usercenter/changePhone")) {
            Users.User user = Users.byToken(q.get("token"));
            String phone = q.getOrDefault("newPhone", "");
            boolean ok = user != null && phone.matches("1\\d{10}") && Users.find(u -> phone.equals(u.phone)) == null;
            if (ok) {
                user.phone = phone;
            }
            send(exchange, ok ? 200 : 400, "application/json", "{\"ok\":" + ok + "}");
            return;
        } else if (path.startsWith("/h5/agreement/") || path.equals("/h5/convention")) {
            page = html("协议", "<p>" + path.substring(path.lastIndexOf('/') + 1) + " 协议正文。</p>");
        } else {
            send(exchange, 404, "text/plain", "no such page");
            return;
        }
        StubServer.log("api.example" + path + " " + q);
        send(exchange, 200, "text/html; charset=utf-8", page);
    }

    private static String cashier(Order order) {
        if (order == null) {
            return html("收银台", "<p>订单不存在</p>");
        }
        return html("收银台", "<p>商品：" + order.goodName + "</p><p>金额：" + order.money + " 元</p><p>订单号：" + order.id + "</p>"
                + "<button id='pay' onclick=\"fetch('/h5/cashier/pay?orderId=" + order.id + "',{method:'POST'})"
                + ".then(function(r){return r.json()}).then(function(j){_dsbridge.call('zfFinishNotify',"
                + "JSON.stringify({state:j.state,orderId:'" + order.id
                + "',money:'" + order.money + ".00'}))})\">确认支付</button>"
                + "<button onclick=\"_dsbridge.call('zfFinishNotify',JSON.stringify({state:'1',orderId:'" + order.id
                + "'}))\">取消支付</button>");
    }

    private static String userCenter(Users.User user) {
        if (user == null) {
            return html("用户中心", "<p>登录已过期</p><script>_dsbridge.call('tokenInvalid','{\"statusCode\":\"1101\"}')</script>");
        }
        return html("用户中心", "<p>用户ID：" + user.id + "</p><p>手机：" + (user.phone == null ? "未绑定" : user.phone) + "</p>"
                + "<button onclick=\"_dsbridge.call('switchAccount')\">切换账号</button>"
                + "<button onclick=\"_dsbridge.call('bindPhone')\">绑定手机</button>"
                + "<button onclick=\"_dsbridge.call('gotoAuthRealNameAuth')\">实名认证</button>"
                + "<input id='phone' placeholder='新手机号'><button onclick=\"var p=document.getElementById('phone').value;"
                + "fetch('/h5/usercenter/changePhone?token=" + user.token + "&newPhone='+p).then(function(r){if(r.ok)"
                + "_dsbridge.call('changeBindPhone',JSON.stringify({newPhone:p}))})\">更换手机</button>"
                + "<button onclick=\"_dsbridge.call('refreshWebView')\">刷新</button>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        StubServer.send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
