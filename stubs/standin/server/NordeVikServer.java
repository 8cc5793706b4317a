/*
 * Stand-in for the NordeVik account/pay server (paths /nordevik/...) and its user-centre web page
 * (paths /usercenter/...), as com.nordevik.tools.HYGameWebApi calls them. Accounts, codes, captchas
 * and orders live in memory. Billing answers unpaid; only a test's markPaid(orderId) marks an order paid.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class NordeVikServer implements StandInServer.Part {

    static class Account {
        String userId, username, password, phone = "", email = "", token = "";
        boolean identity;
        String realName, idCard;
    }

    static class Order {
        String orderId, cpOrderId, userId, productName, price, roleName;
        boolean paid;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();   // phone/email -> {code, type}
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();    // uuid -> code
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextOrder = 1;

    /** The last SMS / e-mail code sent to this phone or e-mail (for tests). */
    public String lastCode(String phoneOrEmail) {
        String[] c = codes.get(phoneOrEmail);
        return c == null ? null : c[0];
    }

    /** Whether this access token is the one the server issued to that user at login (and not ended by logout). */
    public synchronized boolean issued(String userId, String token) {
        Account a = byToken(token);
        return a != null && a.userId.equals(userId);
    }

    /** Marks an order paid; only tests call it. */
    public void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
    }

    @Override
    public synchronized Object answer(StandInServer server, String path, Map<String, String> p, String body) {
        if (path.startsWith("/usercenter/")) return userCenter(server, path.substring("/usercenter/".length()), p);
        if (!path.startsWith("/nordevik/")) return null;
        String api = path.substring("/nordevik/".length());
        if (api.startsWith("static/")) return logo(api.substring("static/".length()));
        if (api.equals("store/index")) return storePage(p.get("orderId"));
        if (!sign(server, p).equals(p.get("sign"))) return fail("签名错误");
        switch (api) {
            case "sdk/init": return init(server);
            case "sdk/version": return version(server);
            case "sdk/install":
                server.print("install: imei " + p.get("imei") + ", model " + p.get("model") + ", promote " + p.get("promote_id"));
                return ok("ok", null);
            case "user/logout": return logout(server, p);
            case "role/create":
            case "role/login":
            case "role/levelup":
                server.print(api + ": user " + p.get("user_id") + ", server " + p.get("server_id") + " " + p.get("server_name")
                        + ", role " + p.get("role_id") + " " + p.get("role_name") + " level " + p.get("role_level"));
                return ok("ok", null);
            case "personal/code_image": return codeImage(server, p.get("uuid"));
            case "user/random_account": return randomAccount();
            case "user/register": return register(server, p);
            case "user/login": return login(server, p);
            case "user/judge_phone": return isPhone(p.get("phone")) ? ok("是手机号", null) : fail("不是手机号");
            case "user/phone_login_code":
                return isPhone(p.get("phone")) ? sendCode(server, "sms", p.get("phone"), "1") : fail("手机号格式错误");
            case "user/phone_login": return phoneLogin(server, p);
            case "user/carrier_login": return carrierLogin(server, p);
            case "user/check_bind_phone": return checkBindPhone(p);
            case "user/device_verify": return deviceVerify(server, p);
            case "personal/send_sms":
                if (byPhone(p.get("phone")) == null) return fail("该手机号未绑定账号");
                return sendCode(server, "sms", p.get("phone"), p.get("type"));
            case "personal/send_email":
                if (byEmail(p.get("email")) == null) return fail("该邮箱未绑定账号");
                return sendCode(server, "email", p.get("email"), p.get("type"));
            case "personal/find_pwd_phone": return findPwd(server, byPhone(p.get("phone")), p.get("phone"), "3", p);
            case "personal/find_pwd_email": return findPwd(server, byEmail(p.get("email")), p.get("email"), "2", p);
            case "personal/smrz": return smrz(server, p);
            case "pay/create_order": return createOrder(server, p);
            case "pay/check_order": return checkOrder(p.get("order_id"));
            default: return null;
        }
    }

    // ---- answers ----

    private String init(StandInServer server) {
        JSONObject data = new JSONObject(true);
        data.put("devicelogin", server.setting("devicelogin", "0"));
        data.put("simulator_register", server.setting("simulator_register", "0"));
        data.put("show_terms", server.setting("show_terms", "0"));
        data.put("show_real", server.setting("show_real", "0"));
        data.put("local_mobile_login", flag(server, "local_mobile_login"));
        data.put("is_captcha", flag(server, "is_captcha"));
        data.put("is_alert_terms", flag(server, "is_alert_terms"));
        data.put("activity_exchange_num", Integer.parseInt(server.setting("activity_exchange_num", "0")));
        data.put("is_show_bubbles", flag(server, "is_show_bubbles"));
        data.put("register_type", server.setting("register_type", "0"));
        data.put("login_type", server.setting("login_type", "2"));
        return ok("ok", data);
    }

    private String version(StandInServer server) {
        JSONObject data = new JSONObject(true);
        data.put("version", server.setting("version", "1.0"));
        data.put("title", server.setting("version_title", ""));
        data.put("content", server.setting("version_content", ""));
        data.put("update_url", server.setting("update_url", ""));
        return ok("ok", data);
    }

    private String logout(StandInServer server, Map<String, String> p) {
        Account a = byUserId(p.get("user_id"));
        if (a == null) return fail("用户不存在");
        a.token = "";
        server.print("logout: " + a.username);
        return ok("退出成功", null);
    }

    private String codeImage(StandInServer server, String uuid) {
        if (uuid == null || uuid.isEmpty()) return fail("缺少uuid");
        String code = digits(4);
        captchas.put(uuid, code);
        server.print("captcha for " + uuid + ": " + code);
        JSONObject data = new JSONObject(true);
        data.put("uuid", uuid);
        data.put("image", Base64.getEncoder().encodeToString(textPng(code, 100, 40, 0xF0F0F0, 0x3060C0)));
        return ok("ok", data);
    }

    private String randomAccount() {
        String name;
        do {
            name = "nv" + digits(8);
        } while (accounts.containsKey(name));
        JSONObject data = new JSONObject(true);
        data.put("username", name);
        data.put("password", letters(8));
        return ok("ok", data);
    }

    private String register(StandInServer server, Map<String, String> p) {
        String name = p.getOrDefault("username", "");
        String pwd = p.getOrDefault("password", "");
        if (!name.matches("[A-Za-z0-9_]{6,20}")) return fail("账号须为6-20位字母、数字或下划线");
        if (pwd.length() != 32) return fail("密码格式错误");
        if (!"1".equals(p.get("is_fast")) && flag(server, "is_captcha")) {
            String want = p.get("uuid") == null ? null : captchas.remove(p.get("uuid"));
            if (want == null || !want.equalsIgnoreCase(p.getOrDefault("captcha", ""))) return fail("图片验证码错误");
        }
        if (accounts.containsKey(name) || byPhone(name) != null) return fail("账号已存在");
        Account a = newAccount(name, pwd);
        server.print("register: " + name + " (user " + a.userId + ")");
        JSONObject data = new JSONObject(true);
        data.put("user_id", a.userId);
        data.put("username", a.username);
        return ok("注册成功", data);
    }

    private String login(StandInServer server, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if ("2".equals(p.get("login_type"))) {
            a = byPhone(p.get("phone"));
            if (a == null) a = accounts.get(p.get("phone"));
        }
        if (a == null) return fail("账号不存在");
        if (!a.password.equals(p.get("password"))) return fail("密码错误");
        return loginAnswer(server, a, null);
    }

    private String phoneLogin(StandInServer server, Map<String, String> p) {
        String phone = p.get("phone");
        if (!isPhone(phone)) return fail("手机号格式错误");
        if (!takeCode(phone, "1", p.get("verify_code"))) return fail("验证码错误");
        return phoneAccountLogin(server, phone);
    }

    private String carrierLogin(StandInServer server, Map<String, String> p) {
        String decoded = decodeBase64(p.getOrDefault("code", ""));
        if (decoded == null || !decoded.startsWith("carrier:") || !isPhone(decoded.substring(8))) return fail("本机号码校验失败");
        return phoneAccountLogin(server, decoded.substring(8));
    }

    /** Logs the phone's account in; a new phone gets an account (username = phone) with a password shown to the player. */
    private String phoneAccountLogin(StandInServer server, String phone) {
        Account a = byPhone(phone);
        String plain = null;
        if (a == null) {
            plain = letters(8);
            a = newAccount(phone, md5(plain));
            a.phone = phone;
            server.print("new phone account: " + phone + " (user " + a.userId + ")");
        }
        return loginAnswer(server, a, plain);
    }

    private String loginAnswer(StandInServer server, Account a, String newPassword) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        server.print("login: " + a.username + " (user " + a.userId + ")");
        JSONObject data = new JSONObject(true);
        data.put("user_id", a.userId);
        data.put("username", a.username);
        data.put("access_token", a.token);
        data.put("isbindphone", a.phone.isEmpty() ? "0" : "1");
        data.put("isidentity", a.identity ? "1" : "0");
        data.put("is_new", newPassword != null);
        // the SDK keeps this as the saved password: the plain one for a new account, else the hash (sent as is)
        data.put("password", newPassword != null ? newPassword : a.password);
        return ok("登录成功", data);
    }

    private String checkBindPhone(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) return fail("账号不存在");
        JSONObject data = new JSONObject(true);
        data.put("phone", a.phone);
        return ok("ok", data);
    }

    private String deviceVerify(StandInServer server, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) return fail("账号不存在");
        if (a.phone.isEmpty() || !a.phone.equals(p.get("phone"))) return fail("手机号与账号绑定的不一致");
        if (!takeCode(a.phone, "4", p.get("code"))) return fail("验证码错误");
        server.print("device verified: " + a.username + " imei " + p.get("imei"));
        return ok("验证成功", null);
    }

    private String sendCode(StandInServer server, String kind, String to, String type) {
        String code = digits(4 + random.nextInt(3));
        codes.put(to, new String[] {code, type});
        server.print(kind + " code for " + to + ": " + code);
        return ok("验证码已发送", null);
    }

    private String findPwd(StandInServer server, Account a, String to, String type, Map<String, String> p) {
        if (a == null) return fail("账号不存在");
        if (!takeCode(to, type, p.get("code"))) return fail("验证码错误");
        String pwd = p.getOrDefault("password", "");
        if (pwd.length() != 32) return fail("密码格式错误");
        a.password = pwd;
        server.print("password reset: " + a.username);
        return ok("密码已重置", null);
    }

    private String smrz(StandInServer server, Map<String, String> p) {
        Account a = byToken(p.get("access_token"));
        if (a == null) return fail("登录已失效");
        String name = p.getOrDefault("real_name", "").trim();
        String id = p.getOrDefault("id_card", "").trim().toUpperCase();
        if (name.length() < 2) return fail("请输入真实姓名");
        if (!idCardValid(id)) return fail("身份证号码格式错误");
        a.identity = true;
        a.realName = name;
        a.idCard = id;
        server.print("real name verified: " + a.username);
        return ok("实名认证成功", null);
    }

    private String createOrder(StandInServer server, Map<String, String> p) {
        Account a = byToken(p.get("access_token"));
        if (a == null || !a.userId.equals(p.get("user_id"))) return fail("登录已失效");
        Order o = new Order();
        o.orderId = "NV" + System.currentTimeMillis() + (nextOrder++);
        o.cpOrderId = p.get("cp_order_id");
        o.userId = a.userId;
        o.productName = p.get("product_name");
        o.price = p.get("price");
        o.roleName = p.get("role_name");
        orders.put(o.orderId, o);
        server.print("order " + o.orderId + ": " + o.productName + " " + o.price + " for user " + o.userId + " (cp " + o.cpOrderId + ")");
        JSONObject data = new JSONObject(true);
        data.put("order_id", o.orderId);
        data.put("cp_order_id", o.cpOrderId);
        data.put("price", o.price);
        return ok("下单成功", data);
    }

    private String checkOrder(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return fail("订单不存在");
        JSONObject json = new JSONObject(true);
        json.put("success", true);
        json.put("code", o.paid ? 201 : 200);
        json.put("msg", o.paid ? "支付成功" : "订单未支付");
        return json.toJSONString();
    }

    private String storePage(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return "<html><body><p>订单不存在</p></body></html>";
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>收银台</h3><p>订单号: " + esc(o.orderId) + "</p><p>商品: " + esc(o.productName) + "</p><p>金额: " + esc(o.price) + "</p>"
                + "<p>" + (o.paid ? "已支付" : "未支付 (替身服务器不收款)") + "</p>"
                + "<button onclick=\"window.android.closeWebView('" + esc(o.orderId) + "')\">关闭</button></body></html>";
    }

    // ---- user centre ----

    private Object userCenter(StandInServer server, String api, Map<String, String> p) {
        Account a = byToken(p.get("access_token"));
        if (api.equals("send_code")) {
            if (a == null) return fail("登录已失效");
            String to = p.getOrDefault("to", "");
            if (!isPhone(to) && !isEmail(to)) return fail("手机号或邮箱格式错误");
            return sendCode(server, isPhone(to) ? "sms" : "email", to, "bind");
        }
        if (api.equals("bind")) {
            if (a == null) return fail("登录已失效");
            String to = p.getOrDefault("to", "");
            Account other = isPhone(to) ? byPhone(to) : byEmail(to);
            if (other != null && other != a) return fail("已被其他账号绑定");
            if (!takeCode(to, "bind", p.get("code"))) return fail("验证码错误");
            if (isPhone(to)) a.phone = to; else a.email = to;
            server.print("bound " + to + " to " + a.username);
            return ok("绑定成功", null);
        }
        if (!api.isEmpty()) return null;
        if (a == null) return "<html><body><p>登录已失效，请重新登录</p></body></html>";
        String t = esc(a.token);
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>用户中心</h3><p>账号: " + esc(a.username) + " (ID " + a.userId + ")</p>"
                + "<p>角色: " + esc(p.getOrDefault("role_name", "")) + " / " + esc(p.getOrDefault("server_name", "")) + "</p>"
                + "<p>手机: " + (a.phone.isEmpty() ? "未绑定" : esc(a.phone)) + "</p>"
                + "<p>邮箱: " + (a.email.isEmpty() ? "未绑定" : esc(a.email)) + "</p>"
                + "<p>实名: " + (a.identity ? "已认证" : "未认证") + "</p>"
                + "<form action=\"send_code\" method=\"post\"><input type=\"hidden\" name=\"access_token\" value=\"" + t + "\">"
                + "手机号或邮箱 <input name=\"to\"> <button>发送验证码</button></form>"
                + "<form action=\"bind\" method=\"post\"><input type=\"hidden\" name=\"access_token\" value=\"" + t + "\">"
                + "手机号或邮箱 <input name=\"to\"> 验证码 <input name=\"code\"> <button>绑定</button></form>"
                + "</body></html>";
    }

    // ---- helpers ----

    private Account newAccount(String username, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.username = username;
        a.password = password;
        accounts.put(username, a);
        return a;
    }

    private Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private Account byEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    private Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts.values()) if (token.equals(a.token)) return a;
        return null;
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    private boolean takeCode(String to, String type, String code) {
        String[] c = to == null ? null : codes.get(to);
        if (c == null || !c[1].equals(type) || !c[0].equals(code)) return false;
        codes.remove(to);
        return true;
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** GB 11643: 17 digits and a check character. */
    static boolean idCardValid(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String decodeBase64(String s) {
        try {
            return new String(s.contains("-") || s.contains("_") ? Base64.getUrlDecoder().decode(s) : Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The SDK's sign: params but sign sorted by name as k=v joined with &amp;, then &amp;key=secret, upper-case MD5. */
    private static String sign(StandInServer server, Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append("&");
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        sb.append("&key=").append(server.setting("app_secret", "nordevik-app-secret"));
        return md5(sb.toString());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean flag(StandInServer server, String key) {
        return "1".equals(server.setting(key, "0"));
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String letters(int n) {
        String abc = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String ok(String msg, JSONObject data) {
        JSONObject json = new JSONObject(true);
        json.put("success", true);
        json.put("msg", msg);
        if (data != null) json.put("data", data);
        return json.toJSONString();
    }

    private static String fail(String msg) {
        JSONObject json = new JSONObject(true);
        json.put("success", false);
        json.put("msg", msg);
        return json.toJSONString();
    }

    // ---- pictures ----

    private byte[] logo(String name) {
        switch (name) {
            case "logo_landscape.png": return textPng("NORDEVIK", 240, 60, 0x1E3A8A, 0xFFFFFF);
            case "logo_portrait.png": return textPng("NV", 120, 120, 0x1E3A8A, 0xFFFFFF);
            case "float_normal.png": return textPng("NV", 48, 48, 0x2E8B57, 0xFFFFFF);
            case "float_unbind.png": return textPng("NV", 48, 48, 0xC0392B, 0xFFFFFF);
            default: return null;
        }
    }

    // 3x5 glyphs, rows top to bottom, 3 bits each (4 = left column)
    private static final String GLYPHS = "075557126227271747371717455711574717674757771111875757975717"
            + "N57755O25552R65655D65556E74647V55552I72227K55655";

    private static int[] glyph(char c) {
        int i = 0;
        while (i < GLYPHS.length()) {
            char key = GLYPHS.charAt(i);
            if (key == c) {
                int[] rows = new int[5];
                for (int r = 0; r < 5; r++) rows[r] = GLYPHS.charAt(i + 1 + r) - '0';
                return rows;
            }
            i += 6;
        }
        return new int[] {7, 5, 5, 5, 7};
    }

    /** An RGB PNG of the given size with the text drawn centred in a blocky 3x5 font. */
    static byte[] textPng(String text, int width, int height, int bg, int fg) {
        int[] px = new int[width * height];
        java.util.Arrays.fill(px, bg);
        int scale = Math.max(1, Math.min(height * 3 / 5 / 5, width / (text.length() * 4 + 1)));
        int x0 = (width - (text.length() * 4 - 1) * scale) / 2;
        int y0 = (height - 5 * scale) / 2;
        for (int k = 0; k < text.length(); k++) {
            int[] g = glyph(text.charAt(k));
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if ((g[r] & (4 >> c)) == 0) continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            int x = x0 + (k * 4 + c) * scale + dx, y = y0 + r * scale + dy;
                            if (x >= 0 && x < width && y >= 0 && y < height) px[y * width + x] = fg;
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int v = px[y * width + x];
                raw.write(v >> 16 & 0xFF);
                raw.write(v >> 8 & 0xFF);
                raw.write(v & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
