/*
 * Drives the pay action through UnityHost and reads the result codes that Unity hears. start runs
 * init and sets mark to the current message count; login adds a fast login and moves mark past its
 * messages, so heard reports only codes from the pay flow. pay builds the doAction JSON with
 * fastjson, with data as a JSON string inside it, and returns the URL loaded by the web view on
 * the front activity. The After method stops the server a test started. The last test drives the
 * cloud-phone sender directly by switching the cloudphone.gy system property.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alvarel.cloudphonetransmsg.QcpTransMsgSDK;
import com.nordevik.utils.HYGameConstants;
import com.nz.msgtranslib.NzMsgTransSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.JuHeServer;
import standin.server.NordeVikServer;

/** Pay through JuHe's order and NordeVik's web pay; 201 when paid, 200 when not. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * %s takes the action id; data is a JSON string nested in the outer JSON, which is why its
     * quotes are escaped.
     */
    private static final String ACT = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"%s\\\"}\"}";
    private static final String PAY = "{\"productId\":\"p1\",\"productName\":\"60 gems\",\"productPrice\":\"6\",\"serverId\":\"s1\","
            + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"5\"}";
    private UnityHost host;
    /**
     * Index into UnityPlayer.messages where the messages the current test checks begin.
     */
    private int mark;

    private void start() throws Exception {
        host = new UnityHost();
        host.start();
        host.step(String.format(ACT, "init"));
        mark = UnityPlayer.messages.size();
    }

    private void login() throws Exception {
        start();
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        // Moving mark past the login's messages keeps the login's own result code out of heard.
        mark = UnityPlayer.messages.size();
    }

    /** doAction pay with that value; the URL the pay screen loads (null when none shows). */
    private String pay(String value) throws Exception {
        JSONObject data = new JSONObject();
        data.put("id", "pay");
        // fastjson leaves null values out when serializing by default, so pay(null) sends data
        // without any value field.
        data.put("value", value);
        JSONObject action = new JSONObject();
        action.put("type", "action");
        action.put("data", data.toJSONString());
        host.step("doAction " + action.toJSONString());
        // find returns null when the front window has no WebView, so a refused order gives a null
        // URL.
        WebView web = UnityHost.find(WebView.class, host.front().getWindow().getDecorView());
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The result codes Unity heard since the mark, in order. */
    private String heard() {
        StringBuilder sb = new StringBuilder();
        for (String m : UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())) {
            // Each message is parsed as JSON and only its resultCode is kept; the codes are joined
            // with spaces, for example "200 200".
            sb.append(JSONObject.parseObject(m).getIntValue("resultCode")).append(" ");
        }
        return sb.toString().trim();
    }

    private boolean payScreen() {
        // Any front activity other than MainActivity counts as the pay screen still being open.
        return !(host.front() instanceof MainActivity);
    }

    @After
    public void stop() {
        // host or its server may be null when start failed before creating them.
        if (host != null && host.server != null) host.server.stop();
    }

    @Test
    public void unpaidOrderGives200() throws Exception {
        login();
        String url = pay(PAY);
        // The store URL is built from SERVER_URL_USE with an order id starting with NV, and the
        // JuHe order keeps the product name from PAY.
        assertTrue(url, url.startsWith(HYGameConstants.SERVER_URL_USE + "store/index?orderId=NV"));
        assertEquals("60 gems", host.server.part(JuHeServer.class).orders.values().iterator().next().get("product_name"));
        host.step("wait 2");
        host.step("click nordevik_function_bt_close");
        assertEquals("200", heard());
        assertFalse(payScreen());
    }

    @Test
    public void orderCheckAnsweredWithAPageGives200AndClosesThePayScreen() throws Exception {
        login();
        InitTest.pageOn(host, "pay/check_order");
        // With the order check answered by a page, closing the screen still reports 200 and leaves
        // the pay screen.
        pay(PAY);
        host.step("wait 2");
        host.step("click nordevik_function_bt_close");
        assertEquals("200", heard());
        assertFalse(payScreen());
    }

    @Test
    public void paidOrderGives201() throws Exception {
        login();
        String url = pay(PAY);
        // The order id is the text after "orderId=", which is 8 characters long; marking it paid
        // before closeWebView makes the check report 201.
        host.server.part(NordeVikServer.class).markPaid(url.substring(url.indexOf("orderId=") + 8));
        host.step("js closeWebView 1");
        assertEquals("201", heard());
        assertFalse(payScreen());
    }

    @Test
    public void backKeyChecksTheOrder() throws Exception {
        login();
        pay(PAY);
        Activity screen = host.front();
        // A full back press needs both the down and the up event; the wait gives the order check
        // time to answer.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.step("wait 1");
        assertEquals("200", heard());
        assertFalse(payScreen());
    }

    @Test
    public void emptyPayValueAndRefusedOrderGive200() throws Exception {
        start();
        // an empty or missing value: fastjson reads null, MainActivity answers 200 at once
        pay("");
        pay(null);
        assertEquals("200 200", heard());
        // nobody logged in: the JuHe server refuses the order, no pay screen
        pay(PAY);
        assertEquals("200 200 200", heard());
        // A refused order leaves nothing in the JuHe server's orders.
        assertTrue(host.server.part(JuHeServer.class).orders.isEmpty());
        assertFalse(payScreen());
    }

    /** Yun_Pay_Open comes only from the packaged channel_config.xml (false), so the cloud-phone sender is driven directly. */
    @Test
    public void cloudPhoneSendsStoreUrlOverConnectedChannel() {
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // no Baidu cloud service on this device
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("baidu.cloud.gaming");
        String url = HYGameConstants.SERVER_URL_USE + "store/index?orderId=NV1";
        System.clearProperty("cloudphone.gy");
        assertFalse(QcpTransMsgSDK.getInstance().init(activity));
        QcpTransMsgSDK.getInstance().release(activity);
        // With cloudphone.gy set to "connected", init succeeds through the other channel, whose
        // sent list records each message.
        System.setProperty("cloudphone.gy", "connected");
        try {
            assertTrue(QcpTransMsgSDK.getInstance().init(activity));
            QcpTransMsgSDK.getInstance().sendMsg(url);
            JSONObject sent = JSONObject.parseObject(NzMsgTransSdk.sent.get(NzMsgTransSdk.sent.size() - 1));
            // The message is typed PAY and carries the store URL as its data.
            assertEquals("PAY", sent.getString("type"));
            assertEquals(url, sent.getString("data"));
        } finally {
            QcpTransMsgSDK.getInstance().release(activity);
            System.clearProperty("cloudphone.gy");
        }
    }
}
