/*
 * Robolectric tests for account login. Each test drives UnityHost text commands and checks the
 * messages in UnityPlayer.messages, the dialogs Robolectric recorded and the user database. boot()
 * starts a host, applies server settings, runs init and opens the login screen. login() records
 * where new messages begin, so results() shows only what followed. The cases cover a successful
 * login, refusals (empty fields, a wrong password, another package, a forged channel token), quick
 * login on an emulator, captcha registration, the agreement pages and the saved-account list.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.tools.UserDBManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * The data value is itself a JSON string, hence the escaped quotes. String.format(ACTION,
     * "login") gives doAction {"type":"action","data":"{\"id\":\"login\"}"}.
     */
    private static final String ACTION = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"%s\\\"}\"}";
    private UnityHost host;
    /**
     * Size of UnityPlayer.messages when the current login began; results() slices from here.
     */
    private int mark;

    /**
     * Settings come as key, value pairs and are applied after start but before init. An odd count
     * makes settings[i + 1] run past the array end.
     */
    private void boot(String... settings) throws Exception {
        host = new UnityHost();
        host.start();
        for (int i = 0; i < settings.length; i += 2) host.server.config.setProperty(settings[i], settings[i + 1]);
        host.step(String.format(ACTION, "init"));
        login();
    }

    private void login() throws Exception {
        mark = UnityPlayer.messages.size();
        host.step(String.format(ACTION, "login"));
        host.step("wait 2");
    }

    private String results() {
        // Empty when nothing has arrived since mark.
        return String.join("\n", UnityPlayer.messages.subList(mark, UnityPlayer.messages.size()));
    }

    private boolean shown(String text) {
        // Searches every dialog Robolectric recorded as shown for the exact text. Unlike ageTips,
        // it does not check isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (UnityHost.texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    private boolean ageTips() {
        int id = host.game().getResources().getIdentifier("nordevik_age_tips_iv", "id", host.game().getPackageName());
        // Only a dialog that is still showing and holds that view counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return true;
        return false;
    }

    private String page() {
        // Last URL loaded by the WebView that UnityHost.find locates in the front activity's
        // window.
        return shadowOf(UnityHost.find(WebView.class, host.front().getWindow().getDecorView())).getLastLoadedUrl();
    }

    private void register(String name, String pwd) throws Exception {
        // Registers straight through HYGameLoginCtrl with empty callbacks, bypassing the register
        // screen. settle runs before the caller's next step.
        HYGameLoginCtrl.instance().register(host.front(), name, pwd, null, false, new HYGameUserCb() {
            @Override
            public void onSuccess(String username, String password, String id, String msg, String flag, String age) {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        host.settle();
    }

    private void typeLogin(String name, String pwd) throws Exception {
        host.step("type nordevik_defaultlogin_et_user " + name);
        host.step("type nordevik_defaultlogin_et_pwd " + pwd);
        host.step("click nordevik_defaultlogin_bt_login");
        host.step("wait 2");
    }

    @Test
    public void accountLoginReachesUnity() throws Exception {
        boot();
        // The age tips dialog is up on the login screen and must be gone after login. The login
        // must also reach Unity as resultCode 101 and carry the name.
        assertTrue(ageTips());
        register("player01", "secret123");
        typeLogin("player01", "secret123");
        assertFalse(ageTips());
        assertTrue(results(), results().contains("\"resultCode\":101") && results().contains("player01"));
        assertEquals(1, host.stack.size());
        assertEquals("player01", UserDBManager.getInstance().getAllNormalUserInfo().get(0).getUsername());
    }

    @Test
    public void loginScreenShowsWhenALogoCouldNotBeDownloaded() throws Exception {
        // boot() is not used because the logo must be deleted between init and login. The
        // assertTrue on delete also proves that init wrote the file.
        host = new UnityHost();
        host.start();
        host.step(String.format(ACTION, "init"));
        assertTrue(new File(host.game().getFilesDir(), "sjsdk/logo_landscape.png").delete());
        login();
        host.step("wait 4");
        assertTrue(host.view("nordevik_defaultlogin_bt_login").isShown());
    }

    @Test
    public void phoneCheckAnsweredWithAPageStillLogsInByAccountName() throws Exception {
        boot();
        register("player01", "secret123");
        // The phone check path now answers HTML instead of JSON; account login must still succeed.
        InitTest.pageOn(host, "user/judge_phone");
        typeLogin("player01", "secret123");
        assertTrue(results(), results().contains("\"resultCode\":101"));
    }

    @Test
    public void loginRefusals() throws Exception {
        boot();
        host.step("click nordevik_defaultlogin_bt_login");
        assertTrue(shown("请输入账号"));
        host.step("wait 2");
        host.step("type nordevik_defaultlogin_et_user player01");
        host.step("click nordevik_defaultlogin_bt_login");
        assertTrue(shown("请输入密码"));
        host.step("wait 2");
        register("player01", "secret123");
        typeLogin("player01", "wrongpass");
        assertTrue(shown("密码错误"));
        // Checking the prefix "resultCode":10 rules out both 100 and 101 after the wrong password.
        assertFalse(results().contains("\"resultCode\":10"));
        // the JuHe server refuses the check (another package): the game hears 100
        host.server.config.setProperty("juhe.package_id", "9999");
        typeLogin("player01", "secret123");
        assertTrue(results(), results().contains("\"resultCode\":100") && !results().contains("\"resultCode\":101"));
        // a channel login whose token the channel server never issued to that user: JuHe's check refuses it, 100
        host.server.config.setProperty("juhe.package_id", "2001");
        ChannelUserInfo forged = new ChannelUserInfo();
        forged.setChannel_userid("10001");
        forged.setChannel_username("player01");
        forged.setChannel_token("forged");
        // mark is reset by hand because this login does not go through login(). The callback comes
        // from the container's private lcb field and receives the forged user.
        mark = UnityPlayer.messages.size();
        ReflectionHelpers.<OnChannelLoginCallback>getField(JuHeSdk.getInstance().getContainer(), "lcb").onLoginSuccess(forged);
        host.settle();
        assertTrue(results(), results().contains("\"resultCode\":100") && !results().contains("\"resultCode\":101"));
        assertTrue(host.server.log.contains("juhe: channel token refused for channel user 10001"));
    }

    @Test
    public void quickLoginAndEmulatorRefusal() throws Exception {
        boot();
        // Set inside try and cleared in finally, so the flag does not carry into later steps or
        // tests.
        System.setProperty("emulator", "true");
        try {
            host.step("click nordevik_defaultlogin_bt_fastlogin");
            assertTrue(shown("当前设备为模拟器，禁止注册账号"));
        } finally {
            System.clearProperty("emulator");
        }
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        // channel_username sits in nested JSON, so its quotes arrive escaped; the generated name
        // starts with nv.
        assertTrue(results(), results().contains("\"resultCode\":101") && results().contains("\\\"channel_username\\\":\\\"nv"));
        File pics = host.game().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to sjsdk/pictures under the files dir when there is no external pictures dir.
        if (pics == null) pics = new File(host.game().getFilesDir(), "sjsdk/pictures");
        assertTrue(pics.list()[0].startsWith("nv"));
        assertEquals(1, host.stack.size());
    }

    @Test
    public void registerWithCaptchaThenLogin() throws Exception {
        // is_captcha 1 adds the picture code field. The attempts fail first on mismatched
        // passwords, then on the code 0, and pass with {captcha}.
        boot("is_captcha", "1");
        host.step("click nordevik_defaultlogin_tv_register");
        host.step("type nordevik_register_et_user player02");
        host.step("type nordevik_register_et_pwd1 secret123");
        host.step("type nordevik_register_et_pwd2 secret124");
        host.step("type nordevik_register_et_piccode 0");
        host.step("click nordevik_register_bt_register");
        assertTrue(shown("两次输入的密码不一致"));
        host.step("wait 2");
        host.step("type nordevik_register_et_pwd2 secret123");
        host.step("click nordevik_register_bt_register");
        assertTrue(shown("图片验证码错误"));
        host.step("wait 2");
        host.step("type nordevik_register_et_piccode {captcha}");
        host.step("click nordevik_register_bt_register");
        host.step("wait 2");
        assertTrue(results(), results().contains("\"resultCode\":101") && results().contains("player02"));
        assertEquals(1, host.stack.size());
    }

    @Test
    public void agreementAndAgeTipsPages() throws Exception {
        // With both terms settings on, the first login click raises the privacy dialog. After
        // agreeing, a second click logs in.
        boot("show_terms", "1", "is_alert_terms", "1");
        register("player03", "secret123");
        host.step("click nordevik_age_tips_iv");
        assertTrue(page().endsWith("/juhe/page/age_tips"));
        host.step("back");
        host.step("wait 2");
        host.step("click nordevik_account_login_tv_agree2");
        assertTrue(page().endsWith("/juhe/page/agreement"));
        host.step("wait 2");
        host.step("click nordevik_argeement_close");
        host.step("wait 2");
        typeLogin("player03", "secret123");
        assertTrue(shown("同意并继续"));
        host.step("click nordevik_privacy_tips_agree");
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_login");
        host.step("wait 2");
        assertTrue(results(), results().contains("\"resultCode\":101"));
    }

    @Test
    public void savedAccountsListAndEye() throws Exception {
        boot();
        register("player04", "secret123");
        register("player05", "secret123");
        // Two accounts log in and out in turn; the next login screen prefills the latest one,
        // player05.
        typeLogin("player04", "secret123");
        host.step(String.format(ACTION, "logout"));
        login();
        typeLogin("player05", "secret123");
        host.step(String.format(ACTION, "logout"));
        login();
        TextView user = (TextView) host.view("nordevik_defaultlogin_et_user");
        TextView pwd = (TextView) host.view("nordevik_defaultlogin_et_pwd");
        assertEquals("player05", user.getText().toString());
        host.step("click nordevik_defaultlogin_iv_eye");
        // The eye toggle removes the password mask.
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_iv_arrow");
        host.step("click player04");
        assertEquals("player04", user.getText().toString());
        host.step("wait 2");
        host.step("click nordevik_default_login_list_delete_user");
        // Deleting from the list removes one of the two saved normal users.
        assertEquals(1, UserDBManager.getInstance().getAllNormalUserInfo().size());
    }
}
