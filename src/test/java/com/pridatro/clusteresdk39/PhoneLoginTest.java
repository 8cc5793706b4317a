/*
 * Exercises the login screens through UnityHost: phone and SMS-code login, saved-account auto
 * login, new-device verification, carrier one-tap login, account switching and logout. boot starts
 * a host, writes server config pairs, runs init and opens the login screen. mark records the
 * message count, so loggedIn only looks at later messages for result code 101. The helpers read
 * the last code the server issued for a phone and look up views by resource id on the front
 * activity. The After method clears the pns system properties some tests set and stops the server.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameConstants;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.NordeVikServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private static final String LOGIN = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"login\\\"}\"}";
    private static final String LOGOUT = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"logout\\\"}\"}";
    private UnityHost host;
    private int mark;

    private void boot(String... settings) throws Exception {
        init(settings);
        login();
    }

    private void init(String... settings) throws Exception {
        host = new UnityHost();
        host.start();
        // settings are read as key and value pairs, for example "login_type", "5" sets login_type
        // to 5; they are written after start but before init, so init sees them, and an odd count
        // would make settings[i + 1] throw.
        for (int i = 0; i < settings.length; i += 2) host.server.config.setProperty(settings[i], settings[i + 1]);
        host.step("doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"init\\\"}\"}");
        host.step("wait 1");
    }

    private void login() throws Exception {
        // mark is taken before the login action, so loggedIn counts only messages from this login
        // onward.
        mark = UnityPlayer.messages.size();
        host.step(LOGIN);
        host.step("wait 2");
    }

    private boolean loggedIn() {
        // A login counts as successful when any message after mark contains "resultCode":101.
        for (String m : UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())) if (m.contains("\"resultCode\":101")) return true;
        return false;
    }

    private String str(String name) {
        // Looks up a string resource by name through HYGameRes on the front activity, so
        // assertions follow the packaged texts.
        return HYGameRes.instance().getString(host.front(), name);
    }

    /** As a toast, or in a dialog (the SDK's own toast). */
    private boolean shown(String text) {
        if (ShadowToast.showedToast(text)) return true;
        // Checks both Android toasts and every shown dialog, because the SDK shows some of its
        // toasts as dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (UnityHost.texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    private boolean has(String id) {
        // getIdentifier returns 0 for an unknown name, findViewById then returns null, and has
        // gives false.
        return host.front().findViewById(host.front().getResources().getIdentifier(id, "id", host.front().getPackageName())) != null;
    }

    private String code(String phone) {
        // The code the server issued most recently for that phone.
        return host.server.part(NordeVikServer.class).lastCode(phone);
    }

    private void askCode(String phone) throws Exception {
        host.step("type nordevik_phone_login_by_code_et_phone " + phone);
        host.step("click nordevik_phone_login_by_code_bt_getCode");
        // The wait lets the code request reach the server before the test reads the code.
        host.step("wait 2");
    }

    private void phoneLogin(String code) throws Exception {
        host.step("type nordevik_phone_login_et_code " + code);
        host.step("click nordevik_phone_login_by_code_bt_login");
        host.step("wait 2");
    }

    @After
    public void stop() {
        System.clearProperty("pns.available");
        System.clearProperty("pns.phone");
        if (host != null && host.server != null) host.server.stop();
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        boot("login_type", "5");
        assertTrue(has("nordevik_phone_login_by_code_et_phone"));
        askCode("13800000001");
        Button getCode = (Button) host.view("nordevik_phone_login_by_code_bt_getCode");
        // After a code request, the button is disabled and no longer shows the get-code text.
        assertFalse(getCode.isEnabled());
        assertNotEquals(str("nordevik_get_code"), getCode.getText().toString());
        phoneLogin(code("13800000001"));
        assertTrue(loggedIn());
    }

    @Test
    public void savedAccountLogsInAutomatically() throws Exception {
        boot();
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        assertTrue(loggedIn());
        // Resetting mark before the second login proves that the auto login itself reports 101.
        mark = UnityPlayer.messages.size();
        host.step(LOGIN);
        // The auto-login view appears at once; the wait of 3 lets it finish.
        assertTrue(has("nordevik_auto_login_tv"));
        host.step("wait 3");
        assertTrue(loggedIn());
    }

    @Test
    public void newDeviceIsVerifiedByACodeToTheBoundPhone() throws Exception {
        boot("login_type", "5", "devicelogin", "1");
        askCode("13800000003");
        phoneLogin(code("13800000003"));
        // With devicelogin 1, a phone login shows the device verification screen instead of
        // completing.
        assertTrue(has("nordevik_device_verification_bt_getCode"));
        assertFalse(loggedIn());
        // After the wait, the code is requested for the bound phone and read back from the server.
        host.step("wait 2");
        host.step("click nordevik_device_verification_bt_getCode");
        host.step("type nordevik_device_verification_et_code " + code("13800000003"));
        host.step("wait 2");
        host.step("click nordevik_device_verification_bt_confirm");
        host.step("wait 2");
        assertTrue(loggedIn());
    }

    @Test
    public void carrierPageLogsInWithItsToken() throws Exception {
        boot("login_type", "5", "local_mobile_login", "1");
        host.step("click nordevik_yyslogin_quicklogin");
        // Pressing quick login before ticking the privacy box only shows the agree message.
        assertTrue(shown(str("nordevik_agree_toast")));
        assertFalse(loggedIn());
        host.step("click pns_privacy_checkbox");
        host.step("wait 2");
        host.step("click pns_login_button");
        host.step("wait 2");
        assertTrue(loggedIn());
    }

    @Test
    public void carrierNumberRefusedByTheServerGoesToPhoneLogin() throws Exception {
        // pns.phone makes the carrier return the number 12345, which the server refuses, so the
        // flow falls back to the phone-code screen.
        System.setProperty("pns.phone", "12345");
        boot("login_type", "5", "local_mobile_login", "1");
        host.step("click pns_privacy_checkbox");
        host.step("wait 2");
        host.step("click pns_login_button");
        host.step("wait 2");
        assertTrue(has("nordevik_phone_login_by_code_et_phone"));
        assertFalse(loggedIn());
    }

    @Test
    public void badPhoneAndWrongCodeAreRefused() throws Exception {
        boot("login_type", "5");
        host.step("click nordevik_phone_login_by_code_bt_getCode");
        assertTrue(shown(str("nordevik_no_phone")));
        host.step("wait 2");
        // A seven-digit number is rejected as a bad phone.
        askCode("1380000");
        assertTrue(shown(str("nordevik_error_phone")));
        askCode("13800000005");
        String right = code("13800000005");
        // Uses any code other than the issued one, taking 1111 when the right one happens to be
        // 0000.
        phoneLogin(right.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
    }

    @Test
    public void switchAccountAndLogoutShowTheLoginScreens() throws Exception {
        boot();
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        mark = UnityPlayer.messages.size();
        host.step(LOGIN);
        // The switch link on the auto-login view stops the auto login and returns to the default
        // login screen.
        host.step("click nordevik_auto_login_tv_switch");
        host.step("wait 3");
        assertFalse(loggedIn());
        assertTrue(has("nordevik_defaultlogin_bt_fastlogin"));
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        assertTrue(loggedIn());
        host.step(LOGOUT);
        host.step("wait 1");
        login();
        // After logout, the next login shows the default screen and no auto-login view.
        assertFalse(has("nordevik_auto_login_tv"));
        assertTrue(has("nordevik_defaultlogin_bt_fastlogin"));
    }

    @Test
    public void accountWithoutBoundPhoneIsToldAndLogsIn() throws Exception {
        boot("devicelogin", "1");
        // the device check answered with a web page: the player is told, no login
        InitTest.pageOn(host, "user/check_bind_phone");
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        assertTrue(shown("DeviceVerification JSONException"));
        assertFalse(loggedIn());
        HYGameConstants.SERVER_URL_USE = host.server.url() + "/nordevik/";
        // Once SERVER_URL_USE points at the server's /nordevik/ path, the retry shows the device
        // verification message and completes the login.
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        assertTrue(shown(str("nordevik_device_verification_msg3")));
        assertTrue(loggedIn());
    }

    @Test
    public void carrierTokenFailureGoesToPhoneLogin() throws Exception {
        init("login_type", "5", "local_mobile_login", "1");
        // pns.available is set to false after init but before login, so the carrier token fails
        // and the phone-code screen appears.
        System.setProperty("pns.available", "false");
        login();
        assertTrue(has("nordevik_phone_login_by_code_et_phone"));
        assertFalse(loggedIn());
    }
}
