// Stand-in for a home center (a device, not rebuilt): announces itself by DNS-SD, serves the token API over HTTPS and the JSON WebSocket, on 127.0.0.1.
package stubs.homecenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

public class HomeCenterStandIn {
    public static final String SERVICE_TYPE = "_websocket._tcp.local.";
    /** The app's URLs carry no port, so the stand-in listens on the HTTPS default. */
    public static final int PORT = 443;
    public static final String ADDRESS = System.getProperty("homecenter.address", "127.0.0.1");

    public static class Token {
        public int id;
        public String token;
        public String clientId;
        public int state;
    }

    private final String id;
    private final String name;
    private final String version;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private MockWebServer server;
    private HandshakeCertificates certs;
    private JmDNS jmdns;
    private ServiceInfo serviceInfo;
    private int nextTokenId = 1;
    private volatile boolean grantAtOnce;

    public final Map<Integer, Token> tokens = new HashMap<>();
    /** Paths of every HTTPS request, in order. */
    public final List<String> httpRequests = new CopyOnWriteArrayList<>();
    /** Every text frame the app sent over a WebSocket. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    public final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public volatile int wsRejected;

    public HomeCenterStandIn(String id, String name, String version) throws IOException {
        this(id, name, version, "stubs/homecenter/homecenter.json");
    }

    public HomeCenterStandIn(String id, String name, String version, String dataFile) throws IOException {
        this.id = id;
        this.name = name;
        this.version = version;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** When set, a token request is granted (state 3) at once instead of waiting for approve(). */
    public void setGrantAtOnce(boolean grant) {
        grantAtOnce = grant;
    }

    public void start() throws IOException {
        InetAddress address = InetAddress.getByName(ADDRESS);
        HeldCertificate cert = new HeldCertificate.Builder()
                .commonName(id)
                .addSubjectAlternativeName(address.getHostAddress())
                .build();
        certs = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        startServer();
        announce();
    }

    private void startServer() throws IOException {
        server = new MockWebServer();
        server.useHttps(certs.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName(ADDRESS), PORT);
    }

    private void announce() throws IOException {
        if (jmdns == null) {
            jmdns = JmDNS.create(InetAddress.getByName(ADDRESS));
        }
        Map<String, String> txt = new HashMap<>();
        txt.put("dn", name);
        txt.put("sv", version);
        serviceInfo = ServiceInfo.create(SERVICE_TYPE, id, PORT, 0, 0, txt);
        jmdns.registerService(serviceInfo);
    }

    /** Withdraws the DNS-SD service, so browsers see it lost. */
    public void withdraw() {
        if (jmdns != null && serviceInfo != null) {
            jmdns.unregisterService(serviceInfo);
            serviceInfo = null;
        }
    }

    public void stop() throws IOException {
        withdraw();
        if (jmdns != null) {
            jmdns.close();
            jmdns = null;
        }
        sockets.clear();
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** The owner approves every pending request. */
    public synchronized void approve() {
        for (Token t : tokens.values()) {
            t.state = 3;
        }
    }

    /** The owner deletes a token: it is dropped and connected clients get entityDeleted. */
    public void deleteToken(int tokenId) {
        synchronized (this) {
            tokens.remove(tokenId);
        }
        sendEvent("entityDeleted", String.format("token-%08d", tokenId), null);
    }

    /** Drops every connection at once, as a home center that restarts does, and serves again. */
    public void dropConnections() throws IOException {
        sockets.clear();
        server.shutdown();
        startServer();
    }

    public void sendPing() {
        sendAll("{\"intent\":\"ping\"}");
    }

    /** Changes one attribute of a service and reports it to connected clients. */
    public void report(String serviceId, String attr, Object value) {
        JsonObject svc = findService(serviceId);
        if (svc != null) {
            setAttribute(svc, attr, gson.toJsonTree(value));
        }
        JsonObject a = new JsonObject();
        a.addProperty("attr", attr);
        a.add("value", gson.toJsonTree(value));
        sendEvent("report", serviceId, a);
    }

    /** Sends entityCreated or entityDeleted for an entity id. */
    public void sendEvent(String type, String entityId, JsonObject attribute) {
        JsonObject ent = new JsonObject();
        ent.addProperty("id", entityId);
        JsonArray attrs = new JsonArray();
        if (attribute != null) {
            attrs.add(attribute);
        }
        ent.add("attributes", attrs);
        JsonArray ents = new JsonArray();
        ents.add(ent);
        JsonObject msg = new JsonObject();
        msg.addProperty("intent", "event");
        msg.addProperty("type", type);
        msg.add("entities", ents);
        sendAll(msg.toString());
    }

    /** The current value of a service's attribute, or null. */
    public synchronized JsonElement attribute(String serviceId, String attr) {
        JsonObject svc = findService(serviceId);
        if (svc == null) {
            return null;
        }
        for (JsonElement a : svc.getAsJsonArray("attributes")) {
            if (attr.equals(a.getAsJsonObject().get("attr").getAsString())) {
                return a.getAsJsonObject().get("value");
            }
        }
        return null;
    }

    private void sendAll(String json) {
        for (WebSocket ws : sockets) {
            ws.send(ByteString.encodeUtf8(json));
        }
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        httpRequests.add(path);
        if (path.startsWith("/ws/json")) {
            Token t = findToken(request.getRequestUrl().queryParameter("token"));
            if (t == null || t.state != 3) {
                wsRejected++;
                return new MockResponse().setResponseCode(401);
            }
            return new MockResponse().withWebSocketUpgrade(new Link());
        }
        JsonObject req = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        JsonObject rsp = new JsonObject();
        rsp.addProperty("rspId", req.has("reqId") ? req.get("reqId").getAsString() : "");
        synchronized (this) {
            switch (path) {
                case "/v1/tokens:request": {
                    String clientId = req.get("clientId").getAsString();
                    for (Token t : tokens.values()) {
                        if (t.clientId.equals(clientId)) {
                            return new MockResponse().setResponseCode(409);
                        }
                    }
                    Token t = new Token();
                    t.id = nextTokenId++;
                    t.token = UUID.randomUUID().toString();
                    t.clientId = clientId;
                    t.state = grantAtOnce ? 3 : 1;
                    tokens.put(t.id, t);
                    rsp.addProperty("code", 0);
                    rsp.addProperty("token", t.token);
                    rsp.addProperty("id", t.id);
                    rsp.addProperty("state", t.state);
                    break;
                }
                case "/v1/tokens:query":
                case "/v1/tokens:delete": {
                    Token t = tokens.get(req.get("id").getAsInt());
                    if (t == null || !t.token.equals(req.get("token").getAsString())) {
                        return new MockResponse().setResponseCode(401);
                    }
                    if (path.endsWith("delete")) {
                        tokens.remove(t.id);
                        rsp.addProperty("code", 0);
                    } else {
                        rsp.addProperty("state", t.state);
                    }
                    break;
                }
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
        return new MockResponse().setBody(rsp.toString());
    }

    private synchronized Token findToken(String token) {
        for (Token t : tokens.values()) {
            if (t.token.equals(token)) {
                return t;
            }
        }
        return null;
    }

    private JsonObject findService(String serviceId) {
        for (JsonElement dev : data.getAsJsonArray("device")) {
            for (JsonElement svc : dev.getAsJsonObject().getAsJsonArray("services")) {
                if (serviceId.equals(svc.getAsJsonObject().get("id").getAsString())) {
                    return svc.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private void setAttribute(JsonObject svc, String attr, JsonElement value) {
        JsonArray attrs = svc.getAsJsonArray("attributes");
        for (JsonElement a : attrs) {
            if (attr.equals(a.getAsJsonObject().get("attr").getAsString())) {
                a.getAsJsonObject().add("value", value);
                return;
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("attr", attr);
        a.add("value", value);
        attrs.add(a);
    }

    private JsonObject answer(JsonObject req) {
        JsonObject rsp = new JsonObject();
        rsp.add("rspId", req.get("reqId"));
        String intent = req.get("intent").getAsString();
        if (intent.equals("sync")) {
            String type = req.get("type").getAsString();
            rsp.addProperty("type", type);
            synchronized (this) {
                rsp.add("entities", data.getAsJsonArray(type).deepCopy());
            }
            rsp.addProperty("remainCount", 0);
        } else if (intent.equals("execute")) {
            JsonArray ents = new JsonArray();
            for (JsonElement e : req.getAsJsonArray("entities")) {
                JsonObject ent = e.getAsJsonObject();
                String entityId = ent.get("id").getAsString();
                JsonArray attrs = new JsonArray();
                for (JsonElement a : ent.getAsJsonArray("attributes")) {
                    JsonObject at = a.getAsJsonObject();
                    synchronized (this) {
                        JsonObject svc = findService(entityId);
                        if (svc != null) {
                            setAttribute(svc, at.get("attr").getAsString(), at.get("value"));
                        }
                    }
                    JsonObject r = new JsonObject();
                    r.add("attr", at.get("attr"));
                    r.add("value", at.get("value"));
                    r.addProperty("code", 0);
                    attrs.add(r);
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", entityId);
                out.add("attributes", attrs);
                ents.add(out);
            }
            rsp.add("entities", ents);
        } else {
            return null;
        }
        return rsp;
    }

    private class Link extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject req = JsonParser.parseString(text).getAsJsonObject();
            received.add(req);
            JsonObject rsp = answer(req);
            if (rsp != null) {
                webSocket.send(ByteString.encodeUtf8(rsp.toString()));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }

    /** Every frame of the given intent that the app sent. */
    public List<JsonObject> received(String intent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : received) {
            if (intent.equals(o.get("intent").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }
}
