package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for the customer-service site (not part of the app): kf2.service.example and its test
 * host answer any page with a plain service page. For .../info/&lt;Base64 JSON&gt; it greets the
 * player and names the game that the info carries; its buttons call ServiceUrlJsBridge through
 * the DWebView bridge.
 */
public final class ServicePage {

    private ServicePage() {
    }

    static void install() {
        StubServer.site("kf2.service.example", ServicePage::serve);
        StubServer.site("kf2.test.service.example", ServicePage::serve);
    }

    private static void serve(HttpExchange exchange, String path) throws IOException {
        String player = "玩家";
        String game = "";
        int info = path.indexOf("/info/");
        if (info >= 0) {
            try {
                String encoded = path.substring(info + 6).replaceAll("\\s", "");
                JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
                player = data.getJSONObject("userInfo").optString("nick_name", player);
                game = data.getJSONObject("gameInfo").optString("game_name");
            } catch (Exception e) {
                StubServer.log("service page: unreadable info " + e);
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1'></head>"
                + "<body style='font-family:sans-serif;padding:16px'><h3>客服中心 " + escape(game) + "</h3>"
                + "<p>您好，" + escape(player) + "，请描述您遇到的问题。</p><textarea style='width:100%' rows='5'></textarea>"
                + "<p><button onclick=\"_dsbridge.call('handleRefreshWebView', null)\">刷新</button> "
                + "<button onclick=\"_dsbridge.call('handleSwitchAccount', null)\">切换账号</button></p></body></html>";
        StubServer.log("service page " + path + " for " + player);
        StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
