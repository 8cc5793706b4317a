/*
 * Stand-in for the SDK's servers (NordeVik account/pay server, JuHe server, NortaLor collector,
 * box log server): one small in-memory HTTP server on 127.0.0.1. Each Part answers the paths of
 * one server from what the request carries. The operator's settings come from
 * stubs/standin/server/server.properties, or the file named by -Dserver.config.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StandInServer {

    /** One server's paths. answer returns a String (sent as JSON or text), a byte[] (sent as a PNG), or null when the path is not its own. */
    public interface Part {
        Object answer(StandInServer server, String path, Map<String, String> params, String body);
    }

    public final Properties config = new Properties();
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<Part> parts = new ArrayList<Part>();
    private HttpServer http;

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        String file = System.getProperty("server.config", "stubs/standin/server/server.properties");
        try (InputStream in = new FileInputStream(file)) {
            server.config.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server.parts.add(new NordeVikServer());
        server.parts.add(new JuHeServer());
        server.parts.add(new CollectorServer());
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    @SuppressWarnings("unchecked")
    public <T extends Part> T part(Class<T> type) {
        for (Part p : parts) {
            if (type.isInstance(p)) return (T) p;
        }
        return null;
    }

    public void print(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    public String setting(String key, String def) {
        return config.getProperty(key, def);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (!body.startsWith("{")) parseForm(body, params);
        print(ex.getRequestMethod() + " " + path + " " + (body.startsWith("{") ? body : params));
        Object answer = null;
        for (Part p : parts) {
            answer = p.answer(this, path, params, body);
            if (answer != null) break;
        }
        byte[] out;
        if (answer == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, out.length);
        } else {
            boolean png = answer instanceof byte[];
            out = png ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : answer.toString().startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
        }
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
