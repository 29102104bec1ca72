package stubs.hpac;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ppl.PrintServer;

/**
 * Stand-in for an HP Access Control server, on 127.0.0.1 at a port the system chooses, over HTTP
 * or over HTTPS with a self-signed certificate. It serves the discovery tree (login and logout on
 * its own request path and port), the printerLogin request of the JSON channel (a registered
 * proximity card gets a session at the printer named in the request; others are refused) and the
 * XML list of the files held for printing. Cards, files and the logins it granted live in memory.
 */
public final class HpacServer {

    private static final String SERVICE = "/AD-Authenticator/HPMobile.svc/";

    private final HttpServer http;
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private final List<String> files = new CopyOnWriteArrayList<String>();
    private final List<JSONObject> logins = new CopyOnWriteArrayList<JSONObject>();

    private HpacServer(boolean tls) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (tls) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(PrintServer.selfSigned("-ext", "SAN=ip:127.0.0.1")));
            http = https;
        } else {
            http = HttpServer.create(address, 0);
        }
        http.createContext(SERVICE, exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | JSONException e) {
                reply(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** A server with no cards and no files; over HTTPS with a self-signed certificate when tls. */
    public static HpacServer start(boolean tls) throws Exception {
        return new HpacServer(tls);
    }

    public String getBaseUrl() {
        return (http instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers the proximity card of a user. */
    public void addCard(String cardId, String userName) {
        users.put(cardId, userName);
    }

    /** A file held for printing. */
    public void addFile(String jobName, String applicationName, int totalPages, int size, String submittedDate) {
        files.add("<File><Guid>" + UUID.randomUUID() + "</Guid><JobName>" + jobName + "</JobName><ApplicationName>"
                + applicationName + "</ApplicationName><TotalPages>" + totalPages + "</TotalPages><Size>" + size
                + "</Size><SubmittedDate>" + submittedDate + "</SubmittedDate></File>");
    }

    /** The payloads of the logins granted so far: card, device addresses and id, locale. */
    public List<JSONObject> logins() {
        return new ArrayList<JSONObject>(logins);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String name = exchange.getRequestURI().getPath().substring(SERVICE.length());
        if (name.equals("discoveryTree")) {
            String port = String.valueOf(http.getAddress().getPort());
            boolean secure = http instanceof HttpsServer;
            reply(exchange, 200, new JSONObject().put("response", new JSONObject()
                    .put("loginUri", SERVICE + "request").put("logoutUri", SERVICE + "request")
                    .put("loginPort", port).put("logoutPort", port)
                    .put("secureLogin", secure).put("secureLogout", secure)).toString());
        } else if (name.equals("request") && exchange.getRequestMethod().equals("POST")) {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 200, new JSONObject().put("response", login(request)).toString());
        } else if (name.equals("files")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><Files>");
            for (String file : files) {
                xml.append(file);
            }
            reply(exchange, 200, xml.append("</Files>").toString());
        } else {
            reply(exchange, 404, "");
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        if (!"printerLogin".equals(request.optString("operation"))) {
            return new JSONObject().put("errorId", "400").put("errorMessage", "Unknown operation");
        }
        JSONObject payload = new JSONObject(request.getString("payload"));
        String card = payload.getJSONObject("credentials").getJSONObject("proximityCard").getString("id");
        JSONArray addresses = payload.getJSONObject("device").optJSONArray("networkAddresses");
        String user = users.get(card);
        if (user == null) {
            return new JSONObject().put("errorId", "401").put("errorMessage", "This card is not registered.");
        }
        if (addresses == null) {
            return new JSONObject().put("errorId", "400").put("errorMessage", "No printer address.");
        }
        JSONObject printer = addresses.getJSONObject(0);
        logins.add(payload);
        return new JSONObject().put("SUCCESS", "true").put("sessionId", UUID.randomUUID().toString())
                .put("authenticatedUserInfo", new JSONObject().put("userName", user).put("displayName", user))
                .put("displayMessage", user + " is signed in at " + printer.optString("hostName", printer.optString("ipv4Address")));
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

}
