/*
 * Drives the game through UnityHost to check the NortaLor reporting path, the device queries, the
 * library dialogs and the cloud-phone message sender. Most tests start a host, run the init step,
 * issue "call" steps, and then read what reached the collector through its events list. That list
 * is held by reference, so later reports show up in it without fetching it again. The cloud-phone
 * test does not use the host: it binds a fake service and calls release before init, so a
 * connection left on the singleton by another test is not counted.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alvarel.cloudphonetransmsg.QcpTransMsgSDK;
import com.baidu.cloud.service.IBaiduCloudAppChannel;
import com.nordevik.ctrls.HYGamePermissionCtrl;
import com.nordevik.views.HYGameLoadingDialog;
import com.nordevik.views.HYGameToast;
import com.nordevik.views.zdy.HYGameDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class NortaLorTest {

    @Test
    public void reportedEventReachesTheCollectorWithPresetRoleAndItsProperties() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.step(InitTest.INIT);
        // events is the collector's live list, so each later read of its last element sees the
        // newest report.
        List<JSONObject> events = host.server.part(CollectorServer.class).events;
        host.step("call SetRoleId r1");
        host.step("call SetSupreProperty {\"vip\":2}");
        // Setting the role id and then the super properties produces a reportUser event whose
        // properties carry both values: role_id r1 and vip 2.
        JSONObject user = events.get(events.size() - 1);
        assertEquals("reportUser", user.getString("type"));
        assertEquals("r1", user.getJSONObject("data").getJSONObject("properties").getString("role_id"));
        assertEquals(2, user.getJSONObject("data").getJSONObject("properties").getInt("vip"));

        // A report merges the game's own data (lv 3) with the preset properties, so the role id,
        // bundle id and device id arrive in the same data object.
        host.step("call NortaLorReport level_up {\"lv\":3}");
        JSONObject event = events.get(events.size() - 1);
        assertEquals("level_up", event.getString("eventName"));
        JSONObject data = event.getJSONObject("data");
        assertEquals(3, data.getInt("lv"));
        assertEquals("r1", data.getString("role_id"));
        assertEquals("com.pridatro.clusteresdk39", data.getString("zl_bundle_id"));
        // getNortaLorJsonStr returns the preset properties as a JSON string, and its device id
        // must be the one attached to the reported event.
        JSONObject preset = new JSONObject((String) host.call("getNortaLorJsonStr", null));
        assertEquals(data.getString("zl_device_id"), preset.getString("zl_device_id"));

        // An empty event name must produce no event: the count taken here is compared again after
        // settle has run any queued work.
        int n = events.size();
        host.game().NortaLorReport("", "{\"lv\":4}");
        host.settle();
        assertEquals(n, events.size());

        // the same account logging in again (the saved account's auto login) keeps the role
        String login = "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"login\\\"}\"}";
        host.step(login);
        // The waits let each login screen appear before the next step; the second login goes
        // through the saved account, and the report after it still carries r1.
        host.step("wait 2");
        host.step("click nordevik_defaultlogin_bt_fastlogin");
        host.step("wait 2");
        host.step(login);
        host.step("wait 3");
        host.step("call NortaLorReport level_up {\"lv\":5}");
        assertEquals("r1", events.get(events.size() - 1).getJSONObject("data").getString("role_id"));
    }

    @Test
    public void withoutNortaLorAppIdNothingIsSent() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        // Removing NORTALOR_APPID from the package metadata before init leaves the reporter
        // without an app id, so the report that follows sends nothing.
        shadowOf(host.game().getPackageManager()).getInternalMutablePackageInfo(host.game().getPackageName())
                .applicationInfo.metaData.remove("NORTALOR_APPID");
        host.step(InitTest.INIT);
        host.step("call NortaLorReport level_up {\"lv\":3}");
        assertTrue(host.server.part(CollectorServer.class).events.isEmpty());
    }

    @Test
    public void deviceQueriesAndLogToastSwitch() throws Exception {
        // LOG_TOAST is written to the SDK's preferences before start, which makes the startup
        // toast with the server and channel ids appear.
        RuntimeEnvironment.getApplication().getSharedPreferences("clusteresdk39_sp", Context.MODE_PRIVATE)
                .edit().putBoolean("LOG_TOAST", true).commit();
        // The SIM operator name set on the telephony shadow is what getProviderName returns later.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("中国移动");
        UnityHost host = new UnityHost();
        host.start();
        assertEquals("serverId = 1, channelId = 39", ShadowToast.getTextOfLatestToast());
        String id = (String) host.call("getDeviceID", null);
        assertFalse(id.isEmpty());
        // getDeviceID and getDeviceUUID return the same non-empty value.
        assertEquals(id, host.call("getDeviceUUID", null));
        assertEquals("中国移动", host.call("getProviderName", null));
        // Robolectric has no light sensor: counted as an emulator
        assertEquals(true, host.call("checkSimulatorDevice", null));
    }

    @Test
    public void libraryDialogsShowTheirTextsAndButtons() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.step(InitTest.INIT);
        MainActivity game = host.game();
        // The single-element arrays let the lambdas count clicks and completions, because a lambda
        // can only capture effectively final locals.
        final int[] clicked = {0};
        HYGameDialog dialog = new HYGameDialog.Builder(game).setTitle("提示").setMessage("确定删除账号吗？")
                .setPositiveButton("确定", (d, w) -> clicked[0]++).setNegativeButton("取消", null).create();
        dialog.show();
        // texts lists the dialog's visible strings in layout order: title, message, then the
        // negative button before the positive one.
        assertEquals(List.of("提示", "确定删除账号吗？", "取消", "确定"), UnityHost.texts(dialog.getWindow().getDecorView()));
        host.step("click nordevik_dialog_positive_tv");
        assertEquals(1, clicked[0]);

        HYGameLoadingDialog loading = new HYGameLoadingDialog(game, "加载中...");
        loading.show();
        assertEquals(List.of("加载中..."), UnityHost.texts(loading.getWindow().getDecorView()));
        loading.dismiss();

        HYGameToast toast = new HYGameToast(game, "已复制", 1, HYGameToast.CENTER, true);
        toast.show();
        assertEquals(List.of("已复制"), UnityHost.texts(toast.getWindow().getDecorView()));
        // After 1.5 seconds the toast has closed itself.
        host.pass(1.5);
        assertFalse(toast.isShowing());

        // storage permission: the file-access message, then request 40 after 1.5 s; its result finishes
        final int[] finished = {0};
        HYGamePermissionCtrl.instance().requestPermission(game, () -> finished[0]++);
        Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(List.of(host.server.setting("juhe.file_access_message", null)), UnityHost.texts(shown.getWindow().getDecorView()));
        host.pass(2);
        assertEquals(40, shadowOf(game).getLastRequestedPermission().requestCode);
        // Android hands the answer to the game's activity: MainActivity → JuHe → container → HYGameSdk → the control
        game.onRequestPermissionsResult(40, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, finished[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void cloudPhoneMessageGoesThroughTheFirstEngineThatConnects() throws Exception {
        final List<String> got = new java.util.ArrayList<>();
        // Binding the cloud-gaming component returns this stub, which records each payload as
        // UTF-8 text and returns 0.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming"),
                new IBaiduCloudAppChannel.Stub() {
                    public int sendCloudAppData(byte[] data) {
                        got.add(new String(data, java.nio.charset.StandardCharsets.UTF_8));
                        return 0;
                    }
                });
        QcpTransMsgSDK qcp = QcpTransMsgSDK.getInstance();
        // release first drops any connection left on the singleton, so the init that follows has
        // to connect again.
        qcp.release(RuntimeEnvironment.getApplication());
        assertTrue(qcp.init(RuntimeEnvironment.getApplication()));
        // Idling the main looper delivers the service connection before sendMsg runs.
        shadowOf(Looper.getMainLooper()).idle();
        qcp.sendMsg("https://pay.example/o1");
        assertEquals(1, got.size());
        // The sender wraps the message in JSON with the URL under "data".
        assertEquals("https://pay.example/o1", new JSONObject(got.get(0)).getString("data"));
        qcp.release(RuntimeEnvironment.getApplication());
        assertFalse(qcp.isConnected());
    }
}
