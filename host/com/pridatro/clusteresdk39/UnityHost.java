/*
 * The start: does Unity's and Android's part for MainActivity under Robolectric, and no more.
 * It starts the server stand-in (or uses -Dserver=<url>), points the SDK's server settings at it,
 * builds MainActivity and plays a script (-Dscript=FILE), a step a line:
 *   doAction <json> | call <method> [<arg> ...] | type <view-id-name> <text> | click <view-id-name or text>
 *   back | js <method> [<arg>] | wait <seconds> | smrz <flag> | battery <level> [charging] | form <action> <fields>
 * In a step, {code} stands for the last SMS or e-mail code the server stand-in printed, {captcha} for the last picture
 * code (a player reads them off the log). A click on a view inside a list row that takes no clicks itself taps that row.
 * -Dlaunch.extra=NAME puts that boolean extra on MainActivity's launch intent.
 * It starts each Activity the SDK starts, idles the main looper while work is pending, and prints every
 * UnitySendMessage, each toast and dialog text, each WebView URL and the texts of each new screen.
 * Run: mvn -q test -Dtest=UnityHost -Dsurefire.failIfNoSpecifiedTests=false -Dscript=examples/sample.script
 */
package com.pridatro.clusteresdk39;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.JuHeSdkContainer_NordeVik;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.nordevik.utils.HYGameConstants;
import com.nortalor.tools.NortaLorWebApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer;

/**
 * A Robolectric test that hosts MainActivity and plays a script against it. stack is the back
 * stack of screens, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    public StandInServer server;
    /**
     * Index 0 is always MainActivity, which activities() never removes. The last entry is the
     * screen in front.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Identity-based, so each controller and dialog is reported exactly once even if it overrides
     * equals.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Map<WebView, String> urls = new HashMap<>();
    /**
     * How many of the application's shown toasts have already been printed, which is the index of
     * the next one to print.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/sample.script")))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line.trim());
            step(line.trim());
        }
        // The server is null when -Dserver gave an outside URL, so only a server this run started
        // is stopped.
        if (server != null) server.stop();
    }

    public MainActivity start() throws Exception {
        String base = System.getProperty("server");
        if (base == null) {
            server = StandInServer.start();
            base = server.url();
        }
        // These are set before MainActivity is built so that requests made during its setup
        // already go to this base.
        HYGameConstants.SERVER_URL_USE = base + "/nordevik/";
        HYGameConstants.UserCenter_URL_USE = base + "/usercenter/";
        HYGameConstants.JH_SERVER_URL_USE = base + "/juhe/";
        // There is no trailing slash, because juhePost appends APIs that begin with "/", e.g. base
        // + "/juhe" + "/api/sdk/init".
        JuHeConstants.SJJH_SERVER_URL = base + "/juhe";
        JuHeSdkContainer_NordeVik.SJJH_BOX_SERVER_URL = base + "/box/role-login";
        NortaLorWebApi.COLLECTOR_URL = base + "/collector";
        // no Baidu cloud-phone service runs on this device: binding to it fails, as on a phone without it
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("baidu.cloud.gaming");
        // -Dlaunch.extra=NAME: the launch intent carries that boolean extra (e.g. from_juhe_box, a start from the box app)
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (System.getProperty("launch.extra") != null) launch.putExtra(System.getProperty("launch.extra"), true);
        // setup() takes the activity through create, start and resume before anything else runs.
        stack.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
        System.out.println("MainActivity started, server " + base);
        // Lets the init requests finish and their results, posted to the main looper, run.
        settle();
        return game();
    }

    public MainActivity game() {
        return (MainActivity) stack.get(0).get();
    }

    public Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    public void step(String line) throws Exception {
        // The placeholders are replaced before the line is split, so a code can stand in any word,
        // including the rest of the line.
        if (line.contains("{code}")) line = line.replace("{code}", lastCode(" code for "));
        if (line.contains("{captcha}")) line = line.replace("{captcha}", lastCode("captcha for "));
        // The line splits into at most three words: the step, its first argument, and the rest
        // with its spaces kept, e.g. "type name_edit a b" gives rest "a b".
        String[] w = line.split("\\s+", 3);
        String rest = w.length > 2 ? w[2] : null;
        switch (w[0]) {
            // substring(9) drops "doAction" plus one separator, and trim removes any further
            // blanks.
            case "doAction": game().doAction(line.substring(9).trim()); break;
            case "call": call(w[1], rest); break;
            // A type step with no text clears the field.
            case "type": ((TextView) view(w[1])).setText(rest == null ? "" : rest); break;
            case "click": click(view(w[1])); break;
            case "back": // the back key, as a device sends it
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); break;
            case "js": js(w[1], rest); break;
            case "wait": pass(Double.parseDouble(w[1])); break;
            case "smrz": smrz(Integer.parseInt(w[1])); break;
            case "form": form(w[1], rest); break;
            // A scale of 100 makes the level a percentage. Any rest other than "charging" reports
            // discharging.
            case "battery": game().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(w[1]))
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, "charging".equals(rest)
                    ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step ends with the looper settled, so the next step sees the screens it opened.
        settle();
    }

    /** The last code the server stand-in printed in a line with that marker (SMS or e-mail code, picture code), as a player reads it off the log. */
    public String lastCode(String marker) {
        String code = "";
        synchronized (server.log) {
            // The last matching line wins. The code is the text after its last space, and it is ""
            // when no line matches.
            for (String l : server.log) if (l.contains(marker)) code = l.substring(l.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** A tap: on a view inside a list row that takes no clicks itself, the list's item click for that row (a saved account). */
    private void click(View v) {
        // The walk only runs when v itself has no click listener. It climbs until some ancestor's
        // parent is an AdapterView, and falls back to performClick when there is none.
        for (View row = v; !v.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** Calls a public method of MainActivity, as the Unity game does; the last argument takes the rest of the line. */
    public Object call(String name, String args) throws Exception {
        // The first public method with this name whose parameter count equals the number of words
        // wins. Every argument is passed as a String, e.g. two parameters and "a b c" give "a" and
        // "b c".
        for (Method m : MainActivity.class.getMethods()) {
            if (!m.getName().equals(name)) continue;
            int n = m.getParameterCount();
            // A one-parameter method with no arguments gets "", because splitting "" yields one
            // empty word.
            String[] a = n == 0 ? new String[0] : (args == null ? "" : args).split("\\s+", n);
            if (a.length != n) continue;
            Object r = m.invoke(game(), (Object[]) a);
            if (m.getReturnType() != void.class) System.out.println("[call] " + name + " -> " + r);
            return r;
        }
        throw new NoSuchMethodException(name);
    }

    /** The page in front submits its form (a plain HTML form post: its hidden access_token, then the fields typed in); prints the answer. */
    public void form(String action, String fields) throws Exception {
        // The token comes from the URL the first WebView in front last loaded, and the action is
        // resolved relative to that URL.
        String page = shadowOf(find(WebView.class, front().getWindow().getDecorView())).getLastLoadedUrl();
        String token = Uri.parse(page).getQueryParameter("access_token");
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), action).openConnection();
        c.setDoOutput(true);
        // fields go out as written, so they must already be URL-encoded. Writing output makes the
        // connection a POST.
        c.getOutputStream().write(("access_token=" + URLEncoder.encode(token, "UTF-8") + "&" + fields).getBytes(StandardCharsets.UTF_8));
        System.out.println("[page] " + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The channel's real-name check through JuHe's container, as the game's side would ask for it; prints the answer. */
    public void smrz(int flag) {
        // The container only exists after JuHeSdk.onCreate, so this needs MainActivity to have
        // been created.
        JuHeSdk.getInstance().getContainer().doChannelShiMing(flag, new OnShiMingCallBack() {
            @Override
            public void onShiMingResult(String result) {
                System.out.println("[shiming] " + result);
            }
        });
    }

    /** Calls the page's JavaScript bridge ("android") of the WebView in front, as the page would. */
    public void js(String name, String arg) throws Exception {
        // Uses the first WebView found depth-first in the front window.
        Object bridge = shadowOf(find(WebView.class, front().getWindow().getDecorView())).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // The first method of that name wins. It must take either nothing or one String.
                if (m.getParameterCount() == 0) m.invoke(bridge); else m.invoke(bridge, arg == null ? "" : arg);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The view with that id name (or text, or content description) in the newest dialog showing, else in the screen in front. */
    public View view(String name) {
        // The id is 0 when the name is not an id resource, and then only the text search runs.
        int id = front().getResources().getIdentifier(name, "id", front().getPackageName());
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Newest dialogs first, then the front activity, so an open dialog hides a same-named view
        // behind it.
        Collections.reverse(dialogs);
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs) if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        roots.add(front().getWindow().getDecorView());
        for (View root : roots) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) {
                ArrayList<View> out = new ArrayList<>();
                // Takes the first view whose text or content description matches, in traversal
                // order.
                root.findViewsWithText(out, name, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!out.isEmpty()) v = out.get(0);
            }
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** Lets seconds pass: the wall clock (the click and login guards) and the main looper's clock (countdowns). */
    public void pass(double seconds) throws Exception {
        // Time passes in 100 ms ticks, rounded up, e.g. 2.5 s gives 25 ticks and 0.05 s gives 1.
        // The sleep moves the wall clock, and idleFor moves the looper's clock.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activities();
        }
    }

    /** Idles the main looper until no work has come for a while (background requests post their results to it). */
    public void settle() throws Exception {
        int quiet = 0;
        // Stops after 8 quiet rounds in a row, about 400 ms, or after 200 rounds. The sleeps give
        // background threads time to post their results.
        for (int i = 0; i < 200 && quiet < 8; i++) {
            // Pending work is read before idle() runs it, so a round that ran work counts as busy.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= activities();
            report();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** Starts each Activity the SDK started; closes the finished ones, handing their result back. */
    private boolean activities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents have no class to build, so they are only printed.
            if (next.getComponent() == null) {
                System.out.println("[intent] " + next);
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The new screen goes on top and becomes front().
                stack.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            changed = true;
        }
        // Walks from the top down and stops above index 0. After removing index i, index i-1 is
        // still the screen below it.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            stack.remove(i).pause().stop().destroy();
            Activity below = stack.get(i - 1).get();
            // The screen below receives the finished screen's result code and data, keyed by the
            // intent that started it.
            shadowOf(below).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            System.out.println("[screen closed] " + a.getClass().getSimpleName());
            changed = true;
        }
        return changed;
    }

    private void report() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The toast's text is read from its shadow's "text" field.
        for (; toasts < shown.size(); toasts++) System.out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        for (ActivityController<? extends Activity> c : stack) {
            // A screen's texts are printed once, when it is first seen.
            if (seen.add(c)) System.out.println("[screen] " + c.get().getClass().getSimpleName() + " " + texts(c.get().getWindow().getDecorView()));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && seen.add(d)) System.out.println("[dialog] " + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView()));
        }
        WebView web = find(WebView.class, front().getWindow().getDecorView());
        if (web != null) {
            String url = shadowOf(web).getLastLoadedUrl();
            // put returns the previous URL, so a line is printed only when this WebView's URL
            // changes.
            if (url != null && !url.equals(urls.put(web, url))) System.out.println("[webview] " + url);
        }
    }

    /**
     * Collects non-empty TextView texts depth-first. Only each view's own visibility is checked,
     * not its parents'.
     */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Depth-first search that checks v itself first. It returns the first match, or null.
     */
    public static <T extends View> T find(Class<T> type, View v) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(type, ((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
