/*
 * Stand-in for the app's own web service (and for the OCR and single sign-on services it calls):
 * one HTTPS endpoint on 127.0.0.1:443 (a TLS front to a JDK HttpServer) answering every host name
 * in HOSTS, state in memory, seeded from stubs/server/stub-data.json (or -Dstub.data=<file>).
 *
 * Seeded users (legacy login for auto-pairing = loginId / password in the data file):
 *   1 Alice Walker  claimant, approvers Bob then Carol, credit card  digit code 1000-0640  QR token qr-alice
 *   2 Bob Chen      claimant and approver                            digit code 2000-1640  QR token qr-bob
 *   3 Carol Davies  approver only                                    digit code 2006-0640  QR token qr-carol
 *   4 Erin Locked   locked account (authenticate answers EX-GE-1007) digit code 2006-1640  QR token qr-erin
 *   5 Dan Foster    accounts clerk of Alice's claims, not paired
 * All digit codes decode to region GB. Codes and tokens stay valid for repeated pairings.
 * QR text = the scanner's pairing prefix + {"url":"https://gb.webexpenses.com/app/","token":"qr-alice"}.
 * Single sign-on: POST https://sso.portal.example/adfs/oauth2/token with refresh_token=alice-refresh.
 *
 * start() writes target/stub-tls/server.jks (key), truststore.jks (the JDK's CAs plus server.crt;
 * password "changeit") and target/stub-tls/hosts; the app's JVM needs -Djdk.net.hosts.file=<hosts>
 * and -Djavax.net.ssl.trustStore=<truststore.jks>. -Dstub.port and -Dstub.dir override port and folder.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Every https host the app can call: digit-code regions, auto-pair portals, QR host, OCR, sign-on. */
    public static final List<String> HOSTS = Arrays.asList(
            "gb.service.example", "au.service.example", "ca.service.example",
            "gb.portal.example", "au.portal.example",
            "gb.webexpenses.com",
            "vision.googleapis.com", "sso.portal.example");
    public static final String PASSWORD = "changeit";

    private static HttpServer server;
    private static ServerSocket front;
    private static ExecutorService executor;
    private static Store store;
    private static final List<Route> ROUTES = new ArrayList<>();

    interface Handler { Object run(Req r) throws Exception; }

    private static class Route {
        final String method; final Pattern pattern; final boolean auth; final Handler handler;
        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method; this.pattern = Pattern.compile(regex); this.auth = auth; this.handler = handler;
        }
    }

    static void add(String method, String regex, boolean auth, Handler h) { ROUTES.add(new Route(method, regex, auth, h)); }

    static {
        PairingApi.routes();
        ClaimsApi.routes();
        ReceiptsApi.routes();
        MiscApi.routes();
        VisionApi.routes();
    }

    /** The loopback address that the host names point at (-Dstub.address, so runs side by side don't meet). */
    public static String address() { return System.getProperty("stub.address", "127.0.0.1"); }
    public static File dir() { return new File(System.getProperty("stub.dir", "target/stub-tls")).getAbsoluteFile(); }
    public static File trustStore() { return new File(dir(), "truststore.jks"); }
    public static File hostsFile() { return new File(dir(), "hosts"); }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        File dir = dir();
        dir.mkdirs();
        Files.writeString(hostsFile().toPath(), "127.0.0.1 localhost\n" + address() + " " + String.join(" ", HOSTS) + "\n");
        makeKeyStore(dir);
        store = new Store(Store.findDataFile());
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir, "server.jks"))) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.createContext("/", StubServer::handle);
        server.setExecutor(executor);
        server.start();
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        front = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(address()));
        ServerSocket listening = front;
        int inner = server.getAddress().getPort();
        executor.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    executor.execute(() -> proxy(client, inner));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    public static synchronized void stop() {
        if (server == null) return;
        try { front.close(); } catch (IOException ignored) { }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        store = null;
    }

    /**
     * TLS front: the JDK server writes header names as "Set-cookie", while the app's connection
     * looks the cookie up as "Set-Cookie" in a case-sensitive map, so the case is restored here.
     */
    private static void proxy(Socket client, int innerPort) {
        try (client; Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), innerPort)) {
            executor.execute(() -> {
                try { client.getInputStream().transferTo(inner.getOutputStream()); inner.shutdownOutput(); } catch (IOException ignored) { }
            });
            InputStream in = inner.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] buf = new byte[65536], prefix = "\nSet-".getBytes(StandardCharsets.US_ASCII);
            int state = 0, n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    if (state == prefix.length && buf[i] == 'c') { buf[i] = 'C'; state = 0; }
                    else state = buf[i] == prefix[state] ? state + 1 : buf[i] == '\n' ? 1 : 0;
                }
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on " + address() + ":" + System.getProperty("stub.port", "443") + " for " + HOSTS);
        System.out.println("-Djdk.net.hosts.file=" + hostsFile() + " -Djavax.net.ssl.trustStore=" + trustStore());
        Thread.currentThread().join();
    }

    /** Makes the key pair (SAN = HOSTS) and the trust store with keytool, unless made for the same hosts. */
    private static void makeKeyStore(File dir) throws Exception {
        File jks = new File(dir, "server.jks"), san = new File(dir, "san.txt");
        String sanList = "dns:" + String.join(",dns:", HOSTS) + ",dns:localhost,ip:127.0.0.1";
        if (jks.exists() && trustStore().exists() && san.exists() && Files.readString(san.toPath()).equals(sanList)) return;
        jks.delete();
        trustStore().delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        keytool(dir, keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub server", "-ext", "SAN=" + sanList, "-keystore", jks.getPath(), "-storetype", "JKS",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(dir, keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", jks.getPath(), "-storepass", PASSWORD,
                "-file", new File(dir, "server.crt").getPath());
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.exists())
            keytool(dir, keytool, "-importkeystore", "-noprompt", "-srckeystore", cacerts.getPath(), "-srcstorepass", PASSWORD,
                    "-destkeystore", trustStore().getPath(), "-deststoretype", "JKS", "-deststorepass", PASSWORD);
        keytool(dir, keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", new File(dir, "server.crt").getPath(),
                "-keystore", trustStore().getPath(), "-storetype", "JKS", "-storepass", PASSWORD);
        Files.writeString(san.toPath(), sanList);
    }

    private static void keytool(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Object result = dispatch(r);
            byte[] bytes;
            String type = r.contentType;
            if (result instanceof byte[]) {
                bytes = (byte[]) result;
            } else if (result instanceof JsonElement) {
                bytes = Store.GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            } else {
                bytes = result == null ? new byte[0] : result.toString().getBytes(StandardCharsets.UTF_8);
                if (type == null) type = "text/plain;charset=UTF-8";
            }
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        }
    }

    private static Object dispatch(Req r) throws Exception {
        String full = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        int slash = full.indexOf('/');
        String[] candidates = slash < 0 ? new String[]{full} : new String[]{full, full.substring(slash + 1)};
        for (String path : candidates) {
            for (Route route : ROUTES) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches() || !route.method.equals(r.method)) continue;
                r.m = m;
                if (route.handler instanceof VisionApi.Unlocked) return route.handler.run(r);
                synchronized (store) {
                    r.store = store;
                    if (route.auth && !r.authenticate()) { r.status = 401; return null; }
                    return route.handler.run(r);
                }
            }
        }
        r.status = 404;
        return "No stand-in for " + r.method + " " + r.path;
    }

    /** One request: body, query, session, and the reply's status and headers. */
    static class Req {
        final HttpExchange ex;
        final String method, path;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        Matcher m;
        Store store;
        JsonObject user, pairing;
        int status = 200;
        String contentType;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new java.util.zip.GZIPInputStream(in);
            body = in.readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        String group(int i) { return URLDecoder.decode(m.group(i), StandardCharsets.UTF_8); }
        long id(int i) { return Long.parseLong(m.group(i)); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonElement json() { return body.length == 0 ? new JsonObject() : JsonParser.parseString(text()); }
        JsonObject obj() { JsonElement e = json(); return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
        Headers in() { return ex.getRequestHeaders(); }
        long userId() { return user.get("id").getAsLong(); }

        /** Base URL under which this request arrived, so generated links resolve through the same host. */
        String base() {
            String host = in().getFirst("Host");
            return "https://" + (host != null ? host : "gb.service.example");
        }

        /** Reads the session cookie wherever it sits in the replayed Set-Cookie text. */
        String sessionId() {
            String cookie = in().getFirst("Cookie");
            if (cookie == null) return null;
            Matcher c = Pattern.compile("STUBSESSION=([A-Za-z0-9-]+)").matcher(cookie);
            return c.find() ? c.group(1) : null;
        }

        boolean authenticate() {
            JsonObject session = store.sessions.get(sessionId());
            if (session == null) return false;
            user = store.user(session.get("userId").getAsLong());
            pairing = store.pairings.get(session.get("pairingId").getAsLong());
            return user != null;
        }
    }

    /** Starts again from the seed data, for a run that needs the seeded state (pairings and sessions go too). */
    public static synchronized void reseed() throws Exception {
        store = new Store(Store.findDataFile());
    }
}
