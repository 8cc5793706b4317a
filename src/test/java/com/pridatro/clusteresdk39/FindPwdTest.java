/*
 * Robolectric tests for password recovery from the account login screen. phoneAccount() creates an
 * account through phone-code login, loginScreen() logs out and reopens login, open() picks a
 * recovery tab, and reset() fills and submits that tab's form using codes read from
 * NordeVikServer. Results are judged by server log lines, by whether a later login reaches Unity
 * as resultCode 101, and by the text of the latest dialog.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordevik.views.activitys.ContainerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import standin.server.NordeVikServer;

/** Find password from the account login screen, by phone, by e-mail, by customer service. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {
    /**
     * %s is the action id; the data value is a JSON string, so its quotes are escaped.
     */
    private static final String ACT = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"%s\\\"}\"}";
    /**
     * Eleven digits; checks() drops one to get the format error.
     */
    private static final String PHONE = "13900001111";
    private UnityHost host;

    /** Init and a phone account (code login). */
    private void phoneAccount() throws Exception {
        host = new UnityHost();
        host.start();
        host.step(String.format(ACT, "init"));
        host.step("wait 1");
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_phonelogin");
        host.step("wait 2");
        host.step("type nordevik_phone_login_by_code_et_phone " + PHONE);
        host.step("click nordevik_phone_login_by_code_bt_getCode");
        host.step("wait 2");
        host.step("type nordevik_phone_login_et_code " + server().lastCode(PHONE));
        host.step("click nordevik_phone_login_by_code_bt_login");
        host.step("wait 2");
    }

    /** Logout, then the account login screen. */
    private void loginScreen() throws Exception {
        host.step(String.format(ACT, "logout"));
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
    }

    private NordeVikServer server() {
        // The part of host.server typed as NordeVikServer, which holds the codes it sent.
        return host.server.part(NordeVikServer.class);
    }

    private String dialog() {
        // Tests compare the whole joined string, so the dialog must hold only that message.
        return String.join(" ", UnityHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private void open(String way) throws Exception {
        // way picks the tab by its id suffix: phone, email or server.
        host.step("click nordevik_defaultlogin_tv_forgetpwd");
        host.step("wait 2");
        host.step("click nordevik_findpwd_methods_tv_" + way);
        host.step("wait 2");
    }

    private void reset(String way, String to, String pwd1, String pwd2) throws Exception {
        // Ids are built from way. For phone this gives nordevik_findpwd_byphone_et_phone, then
        // ..._bt_getCode, ..._et_code and so on. The code is read from the server only after
        // getCode and a wait.
        String p = "nordevik_findpwd_by" + way + "_";
        host.step("type " + p + "et_" + way + " " + to);
        host.step("click " + p + "bt_getCode");
        host.step("wait 2");
        host.step("type " + p + "et_code " + server().lastCode(to));
        host.step("type " + p + "et_pwd1 " + pwd1);
        host.step("type " + p + "et_pwd2 " + pwd2);
        host.step("click " + p + "bt_confirm");
        host.step("wait 3");
    }

    /** Logs in on the account login screen (the old password is still in the field); true when Unity hears 101. */
    private boolean login(String pwd) throws Exception {
        // Local mark, so only messages after this call count.
        int mark = UnityPlayer.messages.size();
        host.step("type nordevik_defaultlogin_et_user " + PHONE);
        // A null pwd leaves whatever the field already holds.
        if (pwd != null) host.step("type nordevik_defaultlogin_et_pwd " + pwd);
        host.step("click nordevik_defaultlogin_bt_login");
        host.step("wait 2");
        return String.join("", UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())).contains("\"resultCode\":101");
    }

    @Test
    public void byPhone() throws Exception {
        phoneAccount();
        loginScreen();
        open("phone");
        reset("phone", PHONE, "newpass1", "newpass1");
        // The server logs the reset. The old password must now fail with the wrong-password
        // dialog, and the new one must log in.
        assertTrue(host.server.log.contains("password reset: " + PHONE));
        assertFalse("old password refused", login(null));
        assertEquals("密码错误", dialog());
        assertTrue(login("newpass1"));
    }

    @Test
    public void byEmail() throws Exception {
        phoneAccount();
        // binding an e-mail is the user-centre web page's form (server side only): post its two forms as the page would
        String token = null;
        // The regex replaces each matching line with its channel_token word, and the loop keeps
        // the last one. token stays null if no line matches.
        for (String line : host.server.log) if (line.contains("login_check")) token = line.replaceAll(".*channel_token=(\\w+).*", "$1");
        Map<String, String> form = new HashMap<>();
        form.put("access_token", token);
        form.put("to", "player@example.com");
        server().answer(host.server, "/usercenter/send_code", form, "");
        // The same form map gains the code for the bind request.
        form.put("code", server().lastCode("player@example.com"));
        assertTrue(server().answer(host.server, "/usercenter/bind", form, "").toString().contains("\"success\":true"));
        loginScreen();

        open("email");
        reset("email", "player@example.com", "mailpass1", "mailpass1");
        assertFalse("old password refused", login(null));
        assertTrue(login("mailpass1"));
    }

    @Test
    public void byServerAndScreen5() throws Exception {
        phoneAccount();
        loginScreen();
        open("server");
        // The customer-service tab only shows guidance; its confirm leads back to the
        // forgot-password page.
        assertTrue(UnityHost.texts(host.front().getWindow().getDecorView()).contains("如未绑定手机或邮箱，请联系在线客服协助找回密码。"));
        host.step("click nordevik_findpwd_byserver_bt_confirm");
        assertTrue(host.front() instanceof ContainerActivity);
        assertTrue(UnityHost.texts(host.front().getWindow().getDecorView()).contains("忘记密码"));

        // screen 5 is the methods page
        host.front().startActivity(new Intent(host.front(), ContainerActivity.class).putExtra("FUNCTION_CODE", 5));
        host.step("wait 2");
        assertTrue(UnityHost.texts(host.front().getWindow().getDecorView()).contains("通过绑定邮箱找回"));
    }

    @Test
    public void checks() throws Exception {
        phoneAccount();
        loginScreen();
        open("phone");
        // Each row is phone, code, first password, second password and the expected dialog, listed
        // in the order the form validates, so each row clears the previous error. An empty second
        // password gets the same prompt as an empty first. Matching five-character passwords hit
        // the length rule. The last row is valid in form, but the server refuses code 1234.
        String[][] steps = {
                {"", "", "", "", "请输入手机号"},
                {"1390000111", "", "", "", "手机号格式不正确"},
                {PHONE, "", "", "", "请输入验证码"},
                {PHONE, "1234", "", "", "请输入密码"},
                {PHONE, "1234", "abcdef", "", "请输入密码"},
                {PHONE, "1234", "abcdef", "abcdeg", "两次输入的密码不一致"},
                {PHONE, "1234", "abcde", "abcde", "密码长度须为6-20位"},
                {PHONE, "1234", "abcdef", "abcdef", "验证码错误"},
        };
        for (String[] s : steps) {
            host.step("type nordevik_findpwd_byphone_et_phone " + s[0]);
            host.step("type nordevik_findpwd_byphone_et_code " + s[1]);
            host.step("type nordevik_findpwd_byphone_et_pwd1 " + s[2]);
            host.step("type nordevik_findpwd_byphone_et_pwd2 " + s[3]);
            host.step("click nordevik_findpwd_byphone_bt_confirm");
            host.step("wait 2");
            assertEquals(s[4], dialog());
        }
        // A well-formed phone with no account is refused already at getCode.
        host.step("type nordevik_findpwd_byphone_et_phone 13900009999");
        host.step("click nordevik_findpwd_byphone_bt_getCode");
        assertEquals("该手机号未绑定账号", dialog());
        host.step("wait 2");
        host.step("click nordevik_findpwd_byphone_bt_cancel");
        host.step("wait 2");
        open("email");
        // The same checks on the e-mail tab: an empty address, then an address with no account.
        host.step("click nordevik_findpwd_byemail_bt_getCode");
        assertEquals("请输入邮箱地址", dialog());
        host.step("wait 2");
        host.step("type nordevik_findpwd_byemail_et_email nobody@example.com");
        host.step("click nordevik_findpwd_byemail_bt_getCode");
        assertEquals("该邮箱未绑定账号", dialog());
    }
}
