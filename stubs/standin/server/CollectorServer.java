/*
 * Stand-in for the NortaLor collector (the analytics server the NortaLor SDK posts its events to).
 * Answers POST /collector: keeps each posted event (the JSON body) in `events` and prints its name
 * and properties. NortaLorImp reads nothing from the answer; it gets {"code":0,"msg":"ok"}.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectorServer implements StandInServer.Part {

    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    @Override
    public Object answer(StandInServer server, String path, Map<String, String> params, String body) {
        if (!path.equals("/collector")) return null;
        JSONObject event;
        try {
            event = new JSONObject(body);
        } catch (JSONException e) {
            server.print("collector: body is not JSON: " + body);
            return "{\"code\":1,\"msg\":\"bad json\"}";
        }
        events.add(event);
        JSONObject data = event.optJSONObject("data");
        Object properties = data == null ? null : ("reportUser".equals(event.optString("type")) ? data.opt("properties") : data);
        server.print("collector: app " + event.optString("appId") + " " + event.optString("type") + " \""
                + event.optString("eventName") + "\" " + properties);
        return "{\"code\":0,\"msg\":\"ok\"}";
    }
}
