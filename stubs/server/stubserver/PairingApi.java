/*
 * Stand-in for the web service's device pairing and session endpoints: QR token and digit code
 * exchange, legacy-login and single-sign-on auto-pairing, authenticate (session cookie), verify,
 * unpair and logout.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.obj;
import static stubserver.Store.str;

class PairingApi {

    static void routes() {
        StubServer.add("POST", "device-pairing/exchange-token", false, r -> exchange(r, "qrTokens", str(r.obj(), "token")));
        StubServer.add("POST", "device-pairing/exchange-code", false,
                r -> exchange(r, "pairingCodes", String.valueOf(str(r.obj(), "code")).replaceAll("\\D", "")));
        StubServer.add("POST", "device-pairing/authenticate", false, PairingApi::authenticate);
        StubServer.add("POST", "device-pairing/verify", false, PairingApi::verify);
        StubServer.add("POST", "device-pairing/autopair", false, PairingApi::autoPair);
        StubServer.add("POST", "device-pairing/autopair-oauth", false, PairingApi::autoPairOAuth);
        StubServer.add("POST", "device-pairing/unpair", false, PairingApi::unpair);
        StubServer.add("GET", "logout", false, PairingApi::logout);
    }

    /** Finds the user holding value in the given list (qrTokens or pairingCodes) and pairs this device. */
    private static Object exchange(StubServer.Req r, String list, String value) {
        for (JsonElement e : r.store.arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (value != null && u.has(list))
                for (JsonElement v : u.getAsJsonArray(list))
                    if (v.getAsString().equals(value)) return pair(r, u);
        }
        r.status = 400;
        return Store.error("The pairing code is not valid or has expired");
    }

    private static JsonObject pair(StubServer.Req r, JsonObject u) {
        long id = r.store.nextId();
        JsonObject p = obj("id", id, "userId", u.get("id"), "pairingToken", Store.newToken(),
                "deviceDescription", str(r.obj(), "deviceDescription"), "pushEnabled", true, "lastReadDate", 0L);
        r.store.pairings.put(id, p);
        return obj("id", id, "name", u.get("name"), "email", u.get("loginId"), "pairingToken", p.get("pairingToken"));
    }

    private static JsonObject byToken(StubServer.Req r, String token) {
        for (JsonObject p : r.store.pairings.values()) if (p.get("pairingToken").getAsString().equals(token)) return p;
        return null;
    }

    private static Object authenticate(StubServer.Req r) {
        JsonObject p = byToken(r, str(r.obj(), "token"));
        if (p == null) return failure("EX-DP-1001", "EX-DP-1001: This device is no longer paired");
        JsonObject u = r.store.user(p.get("userId").getAsLong());
        if (Store.bool(u, "locked")) return failure("EX-GE-1007", "EX-GE-1007: Your account has been locked");
        String session = Store.newToken();
        r.store.sessions.put(session, obj("userId", u.get("id"), "pairingId", p.get("id")));
        r.ex.getResponseHeaders().add("Set-Cookie", "STUBSESSION=" + session + "; Path=/; Secure; HttpOnly");
        return obj("result", "OK", "errors", new JsonArray());
    }

    private static JsonObject failure(String code, String text) {
        JsonObject o = Store.error(text);
        o.addProperty("errorCode", code);
        return o;
    }

    private static Object verify(StubServer.Req r) {
        JsonArray valid = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray())
            if (r.store.pairings.containsKey(e.getAsLong())) valid.add(e.getAsLong());
        return valid;
    }

    private static Object autoPair(StubServer.Req r) {
        JsonObject body = r.obj();
        for (JsonElement e : r.store.arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("loginId").getAsString().equalsIgnoreCase(String.valueOf(str(body, "username")))
                    && u.get("password").getAsString().equals(str(body, "password"))) return pair(r, u);
        }
        r.status = 400;
        return Store.error("The user name or password is incorrect");
    }

    private static Object autoPairOAuth(StubServer.Req r) {
        String token = String.valueOf(str(r.obj(), "accessToken")).trim();
        Long userId = r.store.accessTokens.get(token);
        if (userId == null) {
            r.status = 400;
            return Store.error("The access token is not valid");
        }
        return pair(r, r.store.user(userId));
    }

    private static Object unpair(StubServer.Req r) {
        JsonObject p = byToken(r, str(r.obj(), "token"));
        if (p == null) return failure("EX-DP-1001", "EX-DP-1001: This device is no longer paired");
        r.store.pairings.remove(p.get("id").getAsLong());
        r.store.sessions.values().removeIf(s -> s.get("pairingId").getAsLong() == p.get("id").getAsLong());
        return obj("result", "OK", "errors", new JsonArray());
    }

    private static Object logout(StubServer.Req r) {
        String session = r.sessionId();
        if (session != null) r.store.sessions.remove(session);
        return obj("result", "OK");
    }
}
