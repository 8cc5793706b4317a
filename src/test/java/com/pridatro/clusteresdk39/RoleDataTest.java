/*
 * Checks doAction scenes that need no login: role events reaching the server log and the box role
 * list, the active configuration, hiding the age tips icon, box launches, the exit dialog and
 * battery broadcasts. Server-side effects are counted in the server log with InitTest.count. Unity
 * messages are read with InitTest.since from a count taken before the action.
 */
package com.pridatro.clusteresdk39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;

import com.gartavia.juhesdk.JuHeSdk;
import com.nordevik.views.HYGameAgeTipsIcon;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.server.JuHeServer;

@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

    static String action(String id) {
        return "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"" + id + "\\\"}\"}";
    }

    /**
     * The role object is escaped for two string levels and data for one, so after the outer JSON
     * is parsed, data parses to an object whose value parses to the role; scene serves as both id
     * and type.
     */
    static String role(String scene, int level) {
        String value = "{\\\\\\\"roleId\\\\\\\":\\\\\\\"r1\\\\\\\",\\\\\\\"roleName\\\\\\\":\\\\\\\"hero\\\\\\\",\\\\\\\"roleLevel\\\\\\\":\\\\\\\"" + level
                + "\\\\\\\",\\\\\\\"serverId\\\\\\\":\\\\\\\"7\\\\\\\",\\\\\\\"serverName\\\\\\\":\\\\\\\"s7\\\\\\\",\\\\\\\"roleCreateTime\\\\\\\":\\\\\\\"1700000000\\\\\\\"}";
        return "doAction {\"type\":\"action\",\"data\":\"{\\\"id\\\":\\\"" + scene + "\\\",\\\"type\\\":\\\"" + scene
                + "\\\",\\\"value\\\":\\\"" + value + "\\\"}\"}";
    }

    @Test
    public void roleScenesReachTheServerAndLoginRoleTheBox() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.step(InitTest.INIT);
        host.step(role("createrole", 1));
        host.step(role("levelup", 2));
        host.step(role("chooseserver", 2));
        // Each of create and levelup is logged once with user null, since no one has logged in; no
        // role/login line appears yet.
        assertEquals(1, InitTest.count(host, "role/create: user null, server 7 s7, role r1 hero level 1"));
        assertEquals(1, InitTest.count(host, "role/levelup: user null, server 7 s7, role r1 hero level 2"));
        assertEquals(0, InitTest.count(host, "role/login:"));
        List<Map<String, String>> box = host.server.part(JuHeServer.class).boxRoles;
        assertTrue(box.isEmpty());
        host.step(role("loginrole", 2));
        assertEquals(1, InitTest.count(host, "role/login: user null, server 7 s7, role r1 hero level 2"));
        // loginrole logs role/login once and adds one box entry with the role id and server name.
        assertEquals(1, box.size());
        assertEquals("r1", box.get(0).get("role_id"));
        assertEquals("s7", box.get(0).get("server_name"));
    }

    @Test
    public void activeConfigurationGives1302WithTheConfiguredData() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        // The configuration is set after start and returned as the first message after from, with
        // code 1302 and its data as a JSON string.
        host.server.config.setProperty("juhe.active_configuration", "{\"activity_open\":true,\"url\":\"x\"}");
        int from = UnityPlayer.messages.size();
        host.step(action("getActiveConfiguration"));
        JSONObject msg = new JSONObject(InitTest.since(from).get(0));
        assertEquals(1302, msg.getInt("resultCode"));
        JSONObject data = new JSONObject(msg.getString("data"));
        assertTrue(data.getBoolean("activity_open"));
        assertEquals("x", data.getString("url"));
    }

    @Test
    public void hideJuHeAgeFitViewHidesTheAgeTipsIcon() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.step(InitTest.INIT);
        host.step(action("login"));
        Dialog icon = null;
        // Keeps the last showing HYGameAgeTipsIcon among the dialogs shown after login.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof HYGameAgeTipsIcon && d.isShowing()) icon = d;
        assertTrue(icon != null);
        host.step(action("hideJuHeAgeFitView"));
        assertFalse(icon.isShowing());
    }

    @Test
    public void boxLaunchGives1301() throws Exception {
        // launch.extra is set only around start so the launch intent carries the box extra;
        // finally clears it even if start throws.
        System.setProperty("launch.extra", JuHeSdk.BOX_OPEN_EXTRA);
        int from = UnityPlayer.messages.size();
        UnityHost host = new UnityHost();
        try {
            host.start();
        } finally {
            System.clearProperty("launch.extra");
        }
        assertEquals(1301, new JSONObject(InitTest.since(from).get(0)).getInt("resultCode"));
        // brought to front again by the box
        from = UnityPlayer.messages.size();
        // A new intent with the extra yields one 1301 and a plain intent yields none, so exactly
        // one message arrives.
        host.stack.get(0).newIntent(new Intent().putExtra(JuHeSdk.BOX_OPEN_EXTRA, true));
        host.stack.get(0).newIntent(new Intent());
        List<String> got = InitTest.since(from);
        assertEquals(1, got.size());
        assertEquals(1301, new JSONObject(got.get(0)).getInt("resultCode"));
    }

    @Test
    public void exitShowsTheContainerDialogAndKeepPlayingClosesIt() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        host.step(action("exit"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(UnityHost.texts(dialog.getWindow().getDecorView()).containsAll(List.of("结束游戏", "确认现在结束游戏吗？", "确认结束", "再玩一会")));
        // The positive button is the keep-playing button; clicking it closes the dialog and the
        // game does not finish.
        assertEquals("再玩一会", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        assertFalse(host.game().isFinishing());
    }

    @Test
    public void batteryBroadcastGives1201WithLevelAndCharging() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        int from = UnityPlayer.messages.size();
        // Level 30 on scale 50 gives 30 / 50 × 100 = 60.0 as nowElectricity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        host.settle();
        JSONObject msg = new JSONObject(InitTest.since(from).get(0));
        assertEquals(1201, msg.getInt("resultCode"));
        JSONObject data = new JSONObject(msg.getString("data"));
        assertEquals(60.0, data.getDouble("nowElectricity"), 0.001);
        assertTrue(data.getBoolean("charging"));
    }
}
