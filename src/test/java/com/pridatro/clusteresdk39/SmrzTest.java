/*
 * Tests the real-name form. smrz runs init and a phone login with the server's SMS code, then
 * calls the container's doChannelShiMing with a flag and stores the callback's string in result.
 * realNameOn turns on juhe.real_name before init, so JuHe asks for the form at login. submit types
 * a name and an id number and presses submit; dialog joins the latest dialog's texts for the
 * refusal checks. In these tests flag 2 reports success, flag 4 reports fail on close, and flag 3
 * leaves result unset and sends the login again.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.views.activitys.ContainerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.NordeVikServer;

/** The real-name form (FUNCTION_CODE 8) through the channel container's doChannelShiMing, and JuHe asking for it at login. */
@RunWith(RobolectricTestRunner.class)
public class SmrzTest {
    private static final String ACT = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"%s\\\"}\"}";
    private static final String PHONE = "13900002222";
    private UnityHost host;
    /**
     * Stays null until the callback runs.
     */
    private String result;

    /** Init, a phone login, then the container's real-name check with that flag. */
    private void smrz(int flag) throws Exception {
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
        // The code is read from the server only after the wait that follows the code request.
        host.step("type nordevik_phone_login_et_code " + host.server.part(NordeVikServer.class).lastCode(PHONE));
        host.step("click nordevik_phone_login_by_code_bt_login");
        host.step("wait 2");
        JuHeSdk.getInstance().getContainer().doChannelShiMing(flag, new OnShiMingCallBack() {
            @Override
            public void onShiMingResult(String r) {
                result = r;
            }
        });
        // settle runs posted work so the form is up before the test types into it.
        host.settle();
    }

    private void submit(String name, String id) throws Exception {
        host.step("type nordevik_smrz_et_name " + name);
        host.step("type nordevik_smrz_et_idcard " + id);
        host.step("click nordevik_smrz_bt_submit");
        host.step("wait 2");
    }

    private String dialog() {
        // The texts are joined with spaces; a refusal dialog with a single text gives just that
        // text.
        return String.join(" ", UnityHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** JuHe with real-name on (the server's anti-addiction data2), a login screen up. */
    private void realNameOn() throws Exception {
        host = new UnityHost();
        host.start();
        // The setting is written before init so that init reads it.
        host.server.config.setProperty("juhe.real_name", "true");
        host.step(String.format(ACT, "init"));
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
    }

    private boolean formShown() {
        return host.front().findViewById(host.front().getResources().getIdentifier("nordevik_smrz_bt_submit", "id", host.front().getPackageName())) != null;
    }

    @Test
    public void realNameOnHoldsTheLoginUntilTheFormVerifies() throws Exception {
        realNameOn();
        int mark = UnityPlayer.messages.size();
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        assertTrue(formShown());
        // contains matches any code starting with 10, so neither login success nor any other 10x
        // code has been sent while the form is up.
        assertFalse(InitTest.since(mark).toString().contains("\"resultCode\":10"));
        submit("张三", "11010519491231002X");
        assertTrue(InitTest.since(mark).toString().contains("\"resultCode\":101"));
        // After verification only one activity is left on the stack, so the form's activity has
        // closed.
        assertEquals(1, host.stack.size());
    }

    @Test
    public void verifiedAccountGoesStraightThroughAndANewOneGetsTheForm() throws Exception {
        realNameOn();
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        submit("张三", "11010519491231002X");
        host.step(String.format(ACT, "logout"));
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
        int mark = UnityPlayer.messages.size();
        // The verified account logs in again with 101 at once, with no wait and no form.
        host.step("click nordevik_defaultlogin_bt_login");
        assertTrue(InitTest.since(mark).toString().contains("\"resultCode\":101"));
        assertEquals(1, host.stack.size());
        host.step(String.format(ACT, "logout"));
        host.step(String.format(ACT, "login"));
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_tv_register");
        host.step("wait 2");
        host.step("type nordevik_register_et_user player07");
        host.step("type nordevik_register_et_pwd1 secret123");
        host.step("type nordevik_register_et_pwd2 secret123");
        mark = UnityPlayer.messages.size();
        host.step("click nordevik_register_bt_register");
        host.step("wait 2");
        // A newly registered account gets the form and no 10x message.
        assertTrue(formShown());
        assertFalse(InitTest.since(mark).toString().contains("\"resultCode\":10"));
    }

    @Test
    public void verifies() throws Exception {
        smrz(2);
        submit("张三", "11010519491231002X");
        assertEquals("success", result);
        assertFalse(host.front() instanceof ContainerActivity);
        // The server logs the phone as verified, and the local user database marks that user's
        // SMRZ success.
        assertTrue(host.server.log.contains("real name verified: " + PHONE));
        for (HYGameUserInfo u : UserDBManager.getInstance().getAllUserInfo()) {
            if (u.getUsername().equals(PHONE)) assertTrue(u.isSMRZSuccess());
        }
    }

    @Test
    public void refusals() throws Exception {
        smrz(2);
        submit("", "");
        assertEquals("请输入真实姓名", dialog());
        submit("张三", "");
        assertEquals("请输入身份证号码", dialog());
        // This id number differs from the accepted one only in its last character and is refused
        // by the format check; after all refusals the callback has not run and the container stays
        // open.
        submit("张三", "110105194912310021");
        assertEquals("身份证号码格式错误", dialog());
        assertNull(result);
        assertTrue(host.front() instanceof ContainerActivity);
    }

    @Test
    public void closeWithoutVerifying() throws Exception {
        smrz(4);
        // The wait lets the form appear before it is closed.
        host.step("wait 2");
        host.step("click nordevik_smrz_tv_close");
        assertEquals("fail", result);
        assertEquals("根据国家规定，游戏需要实名认证", ShadowToast.getTextOfLatestToast());
        assertFalse(host.front() instanceof ContainerActivity);
    }

    @Test
    public void loginFlagRedeliversLogin() throws Exception {
        smrz(3);
        int mark = UnityPlayer.messages.size();
        submit("李四", "11010519491231002X");
        // With flag 3 the callback does not run; instead login result 101 reaches Unity again.
        assertNull(result);
        assertTrue(String.join("", UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())).contains("\"resultCode\":101"));
    }
}
