/*
 * Robolectric tests for the init action: its message to Unity, what it stores on the device, and
 * how it behaves when refused, unreachable or told of a newer version. Each test starts a
 * UnityHost, steps INIT and reads only the messages added after that point through since().
 * count() tallies server log lines. pageOn is shared with other tests to make one server path
 * answer HTML.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.activitys.ContainerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    static final String INIT = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"init\\\"}\"}";

    static List<String> since(int from) {
        // Copies the slice while holding the list's monitor and returns the copy, not a live view,
        // so later messages leave it unchanged.
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages.subList(from, UnityPlayer.messages.size()));
        }
    }

    /** Points the NordeVik server setting at a front that answers a web page (not JSON) on the path ending with that name and hands every other request on to the stand-in. */
    static void pageOn(UnityHost host, String path) throws Exception {
        String base = host.server.url();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", ex -> {
            byte[] out = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // Other paths are passed on to base with their path and query, and a request body
            // makes HttpURLConnection send a POST. Every answer is status 200, carrying either the
            // forwarded bytes or the HTML.
            if (!ex.getRequestURI().getPath().endsWith(path)) {
                HttpURLConnection c = (HttpURLConnection) new URL(base + ex.getRequestURI()).openConnection();
                byte[] body = ex.getRequestBody().readAllBytes();
                if (body.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(body);
                }
                out = c.getInputStream().readAllBytes();
            }
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        front.start();
        // Rewrites a static field, so later requests that read SERVER_URL_USE go through this
        // front.
        HYGameConstants.SERVER_URL_USE = "http://127.0.0.1:" + front.getAddress().getPort() + "/nordevik/";
    }

    static long count(UnityHost host, String logStart) {
        return host.server.log.stream().filter(l -> l.startsWith(logStart)).count();
    }

    @Test
    public void initAnswersResultCode1WithJuHeInitInfoAndReportsTheInstallOnce() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        int from = UnityPlayer.messages.size();
        host.step(INIT);
        List<String> got = since(from);
        // Exactly one message, whose data field is a JSON string parsed a second time.
        assertEquals(1, got.size());
        JSONObject msg = new JSONObject(got.get(0));
        assertEquals(1, msg.getInt("resultCode"));
        JSONObject info = new JSONObject(msg.getString("data"));
        assertEquals(host.server.setting("juhe.file_access_message", null),
                info.getJSONObject("privacy_info").getJSONObject("data").getString("file_access_message"));
        // JuHe's init answer kept for HYGameImp
        String kept = host.game().getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).getString("init_info", "");
        assertTrue(kept.contains("age_approprivate_tips"));
        assertTrue(new java.io.File(host.game().getFilesDir(), "sjsdk/logo_landscape.png").exists());
        // a second init: no second install report (SJ_SETTINGS/FIRST_IN)
        host.step(INIT);
        // Both inits post to the server, yet only one install line is logged.
        assertEquals(2, count(host, "POST /nordevik/sdk/init"));
        assertEquals(1, count(host, "install:"));
        // since(from) now holds both answers; the second is also resultCode 1.
        assertEquals(1, new JSONObject(since(from).get(1)).getInt("resultCode"));
    }

    @Test
    public void initRefusedOrUnreachableGivesResultCode2() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.server.config.setProperty("juhe.init_open", "false");
        int from = UnityPlayer.messages.size();
        host.step(INIT);
        assertEquals(2, new JSONObject(since(from).get(0)).getInt("resultCode"));
        // With JuHe init closed, the NordeVik server is never asked to init.
        assertEquals(0, count(host, "POST /nordevik/sdk/init"));

        // JuHe answers, the NordeVik server cannot be reached: the channel's init fails (-403)
        host.server.config.setProperty("juhe.init_open", "true");
        // Port 1 on localhost has no server from this test listening.
        HYGameConstants.SERVER_URL_USE = "http://127.0.0.1:1/nordevik/";
        from = UnityPlayer.messages.size();
        host.step(INIT);
        List<String> got = since(from);
        assertEquals(1, got.size());
        assertEquals(2, new JSONObject(got.get(0)).getInt("resultCode"));
    }

    @Test
    public void newerServerVersionShowsTheUpdateScreenInsteadOfFinishingInit() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.server.config.setProperty("version", "1.0.1");
        int from = UnityPlayer.messages.size();
        host.step(INIT);
        assertEquals(ContainerActivity.class, host.front().getClass());
        // FUNCTION_CODE 16 shows the server's version title and content, and Unity receives no
        // message.
        assertEquals(16, host.front().getIntent().getExtras().getInt("FUNCTION_CODE"));
        List<String> texts = UnityHost.texts(host.front().getWindow().getDecorView());
        assertTrue(texts.contains(host.server.setting("version_title", null)));
        assertTrue(texts.contains(host.server.setting("version_content", null)));
        assertTrue(since(from).isEmpty());
    }
}
