/*
 * Stand-in for the JuHe aggregation server (paths under /juhe/) and the box log server (/box/):
 * server id, init info (privacy and age tips), login check (the channel token must be one the NordeVik
 * stand-in issued to that channel user), orders, active configuration,
 * activity detail, the NordeVik SDK's anti-addiction flags and float icon place, role logins
 * from the box. Requests signed by the SDK are checked with the app secret.
 */
package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JuHeServer implements StandInServer.Part {

    /** juhe user id by channel user id */
    public final Map<String, String> users = new LinkedHashMap<String, String>();
    /** orders by JuHe order id: the create_order params plus "status" (always "unpaid" here) */
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
    /** role logins reported to the box: the request params */
    public final List<Map<String, String>> boxRoles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private int nextOrder = 1;

    @Override
    public synchronized Object answer(StandInServer server, String path, Map<String, String> params, String body) {
        if (path.startsWith("/box/")) {
            boxRoles.add(new LinkedHashMap<String, String>(params));
            server.print("box role login: role " + params.get("role_id") + " (" + params.get("role_name") + ") on server "
                    + params.get("server_id") + ", juhe user " + params.get("juhe_userid"));
            return ok(new JSONObject());
        }
        if (!path.startsWith("/juhe/")) return null;
        String api = path.substring("/juhe".length());
        if (api.startsWith("/Api/Data/anti_addiction/package_id/")) {
            return new JSONObject().fluentPut("data", flag(server, "juhe.anti_addiction"))
                    .fluentPut("data2", flag(server, "juhe.real_name")).fluentPut("msg2", server.setting("juhe.real_name_msg", "")).toString();
        }
        if (api.equals("/api/security/uc_position")) {
            return ok(new JSONObject().fluentPut("default_uc_position", server.setting("juhe.uc_position", "1"))
                    .fluentPut("default_uc_y", server.setting("juhe.uc_y", "0.3")));
        }
        if (api.startsWith("/page/")) {
            return "<html><body><h3>" + api.substring("/page/".length()) + "</h3></body></html>";
        }
        if (api.equals("/age_tips.png")) return NordeVikServer.textPng("", 48, 60, 0x7B1FA2, 0xFFFFFF);
        if (params.containsKey("sign") && !sign(server, params).equals(params.get("sign"))) {
            server.print("juhe: bad sign on " + api);
            return fail("sign error");
        }
        if (params.containsKey("package_id") && !server.setting("juhe.package_id", "2001").equals(params.get("package_id"))) {
            return fail("unknown package_id " + params.get("package_id"));
        }
        switch (api) {
            case "/api/sdk/server_id":
                return ok(new JSONObject().fluentPut("server_id", server.setting("juhe.server_id", "1"))
                        .fluentPut("channel_id", server.setting("juhe.channel_id", "39")));
            case "/api/sdk/init":
                return init(server);
            case "/api/sdk/login_check":
                return loginCheck(server, params);
            case "/api/sdk/create_order":
                return createOrder(server, params);
            case "/api/sdk/active_configuration":
                return ok(JSON.parseObject(server.setting("juhe.active_configuration", "{}")));
            case "/api/wangzhuan_activity/activity_detail":
                return new JSONObject().fluentPut("success", flag(server, "juhe.hongbao_activity")).toString();
            default:
                return null;
        }
    }

    private String init(StandInServer server) {
        if (!flag(server, "juhe.init_open")) return fail("init closed");
        JSONObject privacy = new JSONObject()
                .fluentPut("default_checked_status", server.setting("juhe.default_checked_status", "0"))
                .fluentPut("policy_url", url(server, server.setting("juhe.policy_url", "/juhe/page/policy")))
                .fluentPut("agreement_url", url(server, server.setting("juhe.agreement_url", "/juhe/page/agreement")))
                .fluentPut("file_access_message", server.setting("juhe.file_access_message", ""));
        JSONObject tips = new JSONObject();
        if (flag(server, "juhe.age_tips")) {
            tips.fluentPut("image_url", server.url() + "/juhe/age_tips.png")
                    .fluentPut("content_url", url(server, server.setting("juhe.age_tips_content_url", "/juhe/page/age_tips")))
                    .fluentPut("x", Double.parseDouble(server.setting("juhe.age_tips_x", "0.9")))
                    .fluentPut("y", Double.parseDouble(server.setting("juhe.age_tips_y", "0.1")));
        }
        return new JSONObject().fluentPut("success", true).fluentPut("msg", "")
                .fluentPut("data", new JSONObject().fluentPut("package_id", server.setting("juhe.package_id", "2001")))
                .fluentPut("privacy_info", new JSONObject().fluentPut("data", privacy))
                .fluentPut("age_approprivate_tips", tips).toString();
    }

    private String loginCheck(StandInServer server, Map<String, String> params) {
        String channelUser = params.get("channel_userid");
        if (channelUser == null || channelUser.isEmpty() || "null".equals(channelUser)) return fail("no channel user");
        if (!server.part(NordeVikServer.class).issued(channelUser, params.get("channel_token"))) {
            server.print("juhe: channel token refused for channel user " + channelUser);
            return fail("channel token invalid");
        }
        String juheUser = users.get(channelUser);
        if (juheUser == null) {
            juheUser = String.valueOf(100000 + users.size() + 1);
            users.put(channelUser, juheUser);
            server.print("juhe: new user " + juheUser + " for channel user " + channelUser);
        }
        return ok(new JSONObject().fluentPut("juhe_userid", juheUser)
                .fluentPut("juhe_token", md5(juheUser + params.get("channel_token") + System.nanoTime())));
    }

    private String createOrder(StandInServer server, Map<String, String> params) {
        if (!users.containsValue(params.get("juhe_userid"))) return fail("not logged in");
        String orderId = "JH" + System.currentTimeMillis() + (nextOrder++);
        Map<String, String> order = new LinkedHashMap<String, String>(params);
        order.put("status", "unpaid");
        orders.put(orderId, order);
        server.print("juhe: order " + orderId + " " + params.get("product_name") + " " + params.get("product_price")
                + " for user " + params.get("juhe_userid"));
        return ok(new JSONObject().fluentPut("order_id", orderId));
    }

    /** The SDK's sign: md5 of the params sorted by key ("k=v&..."; sign and sdk_version left out) plus the app secret. */
    private static String sign(StandInServer server, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("sdk_version")) continue;
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(e.getValue());
        }
        return md5(sb + server.setting("juhe.app_secret", "nordevik-app-secret"));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean flag(StandInServer server, String key) {
        return Boolean.parseBoolean(server.setting(key, "false"));
    }

    private static String url(StandInServer server, String value) {
        return value.startsWith("/") ? server.url() + value : value;
    }

    private static String ok(JSONObject data) {
        return new JSONObject().fluentPut("success", true).fluentPut("msg", "").fluentPut("data", data).toString();
    }

    private static String fail(String msg) {
        return new JSONObject().fluentPut("success", false).fluentPut("msg", msg).toString();
    }
}
