/*
 * Tests of the user-centre features run against a logged-in session driven through UnityHost
 * steps. Each test first calls login(), which sends the init and login actions, taps fast login,
 * requires a 101 result and stores in mark how many Unity messages exist by then. heard() then
 * looks only at messages sent after that point. floatShowing() finds the float icon among
 * Robolectric's shown dialogs, and pageUrl() reads what the WebView in the front Activity last
 * loaded. The host's server is stopped after every test.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.views.HYGameFloatDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Logout, the floating user-centre icon, the user-centre page and its bridge, the game BBS. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Template for an action step: the id is nested as a JSON string inside the data field, so
     * String.format(ACT, "login") gives doAction {"type":"action","data":"{\"id\":\"login\"}"}.
     */
    private static final String ACT = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"%s\\\"}\"}";
    private UnityHost host;
    /**
     * Index into UnityPlayer.messages where post-login messages begin, so the 101 that login
     * itself produced is never counted by heard().
     */
    private int mark;

    /** Init and a quick login; marks where Unity's messages stand after it. */
    private void login() throws Exception {
        host = new UnityHost();
        host.start();
        host.step(String.format(ACT, "init"));
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        // A session that did not end in resultCode 101 would make every later check meaningless,
        // so setup fails here instead.
        assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains("\"resultCode\":101"));
        mark = UnityPlayer.messages.size();
    }

    /**
     * Plain substring match on the message text: heard(10) would also be true for a 101 message,
     * because "resultCode":10 is a prefix of "resultCode":101.
     */
    private boolean heard(int code) {
        for (String m : UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())) {
            if (m.contains("\"resultCode\":" + code)) return true;
        }
        return false;
    }

    /**
     * Returns the first float dialog that is still showing, or null when none is, which the tests
     * use to tell a hidden icon.
     */
    private static HYGameFloatDialog floatShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HYGameFloatDialog && d.isShowing()) return (HYGameFloatDialog) d;
        }
        return null;
    }

    /** Taps the float icon; the URL the user-centre page loads. */
    private String openUserCenter() throws Exception {
        host.step("wait 2");
        host.step("click nordevik_float_iv");
        return pageUrl();
    }

    private String pageUrl() {
        return shadowOf(UnityHost.find(WebView.class, host.front().getWindow().getDecorView())).getLastLoadedUrl();
    }

    @After
    public void stop() {
        // Skipped when login() never got as far as creating the host or the host has no server, so
        // teardown adds no second error.
        if (host != null && host.server != null) host.server.stop();
    }

    @Test
    public void logoutSends102AndNextLoginShowsLoginScreen() throws Exception {
        login();
        assertNotNull(floatShowing());
        host.step(String.format(ACT, "logout"));
        assertTrue(heard(102));
        assertEquals(null, floatShowing());
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
        assertNotNull(host.view("nordevik_defaultlogin_bt_login"));
        // The second login must show the login screen and not log in silently; a 101 after mark
        // would mean the logout kept the session.
        assertFalse(heard(101));
    }

    @Test
    public void floatIconOpensUserCenterWithRoleData() throws Exception {
        login();
        JSONObject role = new JSONObject();
        role.fluentPut("roleId", "r1").fluentPut("roleName", "Hero").fluentPut("roleLevel", "5").fluentPut("serverId", "s1")
                .fluentPut("serverName", "One").fluentPut("roleCreateTime", "1700000000");
        // The role is nested twice as JSON strings: role inside data's value, and data inside the
        // action's data field, the same layering ACT uses.
        JSONObject data = new JSONObject().fluentPut("id", "loginrole").fluentPut("type", "loginrole").fluentPut("value", role.toJSONString());
        host.step("doAction " + new JSONObject().fluentPut("type", "action").fluentPut("data", data.toJSONString()).toJSONString());
        host.step(String.format(ACT, "HideFloat"));
        assertEquals(null, floatShowing());
        host.step(String.format(ACT, "ShowFloat"));
        assertNotNull(floatShowing());
        String url = openUserCenter();
        assertTrue(url, url.startsWith(HYGameConstants.UserCenter_URL_USE + "?access_token="));
        // The server and role values from the loginrole action must appear in the query in this
        // exact order.
        assertTrue(url, url.contains("&server_id=s1&role_id=r1&server_name=One&role_name=Hero&jh_userid=1"));
        // open=1 belongs only to the game-centre entry checked in the next test, not to the float
        // icon.
        assertFalse(url, url.contains("open=1"));
    }

    @Test
    public void gameCenterOpensUserCenterPageWithOpen1() throws Exception {
        login();
        host.step(String.format(ACT, "doJuHeShowGameCenter"));
        String url = pageUrl();
        assertTrue(url, url.startsWith(HYGameConstants.UserCenter_URL_USE + "?access_token=") && url.contains("&open=1"));
    }

    @Test
    public void bridgeLogoutSends102AndHidesFloat() throws Exception {
        login();
        openUserCenter();
        host.step("js logout 1");
        assertTrue(heard(102));
        assertEquals(null, floatShowing());
        // Being back on MainActivity shows the user-centre page was closed by the bridge logout.
        assertTrue(host.front() instanceof MainActivity);
    }

    @Test
    public void bridgeCalls() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        openUserCenter();
        // a link to another site opens in the browser, not in the page that holds the bridge; the user centre's own pages stay
        WebView web = UnityHost.find(WebView.class, host.front().getWindow().getDecorView());
        // True means the WebView does not load the URL itself; the browser start is posted to the
        // main looper, so idle() must run before the started intent can be read.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.org/", shadowOf(app).getNextStartedActivity().getDataString());
        // False for the user centre's own address, so the page navigates in place.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HYGameConstants.UserCenter_URL_USE + "help"));
        // page links leave for the browser; the box's download link when the box is not installed
        host.js("openBrowser", "http://127.0.0.1/help");
        assertEquals("http://127.0.0.1/help", shadowOf(app).getNextStartedActivity().getDataString());
        host.js("openBox", "{\"bundle_id\":\"com.example.box\",\"download_url\":\"http://127.0.0.1/box.apk\"}");
        assertEquals("http://127.0.0.1/box.apk", shadowOf(app).getNextStartedActivity().getDataString());
        // the customer-service call, from the bridge's own thread as WebView calls it: confirm, permission request 39, the call once granted
        Thread bridge = new Thread(() -> {
            try {
                host.js("startCallPhone", "{\"phone\":\"4001234567\"}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // button1 is the dialog's positive button; confirming leads to the CALL_PHONE permission
        // request.
        host.view("android:id/button1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.CALL_PHONE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Delivers the grant with request code 39 as the system would, after which the next
        // started Activity must be the call itself.
        host.front().onRequestPermissionsResult(39, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        // hideRedPoint shows the float icon anew
        HYGameFloatDialog before = floatShowing();
        host.step("js hideRedPoint 1");
        assertNotNull(floatShowing());
        // Compared by identity: hideRedPoint must show a new float dialog, not leave the old one
        // showing.
        assertFalse(before == floatShowing());
        host.step("js close 1");
        assertTrue(host.front() instanceof MainActivity);
        // changePassword: logged out, the saved password cleared
        openUserCenter();
        host.step("js changePassword 1");
        assertTrue(heard(102));
        List<HYGameUserInfo> users = UserDBManager.getInstance().getAllUserInfo();
        // Sorting fixes which stored user is checked instead of relying on the order
        // getAllUserInfo returns; the test expects "0" as the cleared password.
        Collections.sort(users);
        assertEquals("0", users.get(0).getPassword());
    }
}
