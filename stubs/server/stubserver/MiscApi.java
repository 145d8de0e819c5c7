/*
 * Stand-in for the web service's master data, helper calculations (FX, mileage rates, route
 * distance, odometer, carbon, per diem, category prediction, map snapshot) and the device
 * messages and push settings.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.lng;
import static stubserver.Store.obj;
import static stubserver.Store.str;

class MiscApi {

    static void routes() {
        StubServer.add("GET", "mobile/getmasterdata", true, MiscApi::masterData);
        StubServer.add("POST", "ajax/populateFxRate", true, MiscApi::fxRate);
        StubServer.add("POST", "ajax/getMileageRates", true, MiscApi::mileageRates);
        StubServer.add("POST", "ajax/getBingDistance", true, MiscApi::distance);
        StubServer.add("POST", "ajax/getVehicleOdometer", true, MiscApi::odometer);
        StubServer.add("POST", "mobile/getCarbonResponse", true, MiscApi::carbon);
        StubServer.add("POST", "mobile/getPerdiemRates", true, MiscApi::perDiemRates);
        StubServer.add("POST", "ajax/calculatePerDiem", true, MiscApi::perDiem);
        StubServer.add("POST", "mobile/predictCategory", true, MiscApi::predictCategory);
        StubServer.add("GET", "claimant/bing/snapshot/url/(\\d+)", true,
                r -> obj("result", "OK", "value", r.base() + "/stub-files/map/" + r.id(1) + ".png"));
        StubServer.add("GET", "stub-files/map/(\\d+)\\.png", false, MiscApi::mapImage);
        StubServer.add("GET", "mobile/get-messages/(\\d+)", true, MiscApi::messages);
        StubServer.add("POST", "mobile/delete-message", true, MiscApi::deleteMessage);
        StubServer.add("GET", "mobile/get-pairing-push-enabled/(\\d+)", true, r -> {
            JsonObject p = r.store.pairings.get(r.id(1));
            return p == null ? obj("result", "ERROR", "errors", Store.array(List.of("Unknown pairing")))
                    : obj("result", "OK", "errors", new JsonArray(), "value", bool(p, "pushEnabled"));
        });
        StubServer.add("POST", "mobile/set-pairing-push-enabled", true, r -> pushSetting(r, "pushEnabled", r.obj().get("enabled")));
        StubServer.add("POST", "mobile-push/register", true, r -> pushSetting(r, "platformToken", r.obj().get("platformToken")));
    }

    // ---- master data --------------------------------------------------------------------------

    private static Object masterData(StubServer.Req r) {
        Store s = r.store;
        JsonObject u = r.user;
        JsonArray roles = new JsonArray(), approvers = new JsonArray(), vehicles = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("roles")) roles.add(obj("name", e.getAsString()));
        int seq = 1;
        for (JsonElement e : u.getAsJsonArray("approverIds"))
            approvers.add(obj("user", obj("id", u.get("id")), "approver", s.userRef(e.getAsLong()), "sequence", seq++, "thresholdLimit", 0.0));
        for (JsonElement e : u.getAsJsonArray("vehicleIds")) vehicles.add(obj("vehicle", s.find("vehicles", e.getAsLong())));
        JsonObject firstApprover = approvers.size() > 0 ? approvers.get(0).getAsJsonObject().getAsJsonObject("approver") : new JsonObject();
        JsonObject user = obj("id", u.get("id"), "firstName", u.get("firstName"), "loginId", u.get("loginId"), "name", u.get("name"),
                "costCenter", obj("id", u.get("costCenterId")), "userByApprover", firstApprover,
                "userByAccountsClerk", lng(u, "accountsClerkId") == null ? new JsonObject() : s.userRef(lng(u, "accountsClerkId")),
                "noofApprovers", approvers.size(), "usersForApprover", approvers, "roles", roles, "userVehicles", vehicles,
                "offsetMiles", dbl(u, "offsetMiles"), "hasCreditCard", bool(u, "hasCreditCard"),
                "defaultOffsetMileageType", "NO_OFFSET", "defaultOffsetMileageTypeOrdinal", 0, "deleteCcItemEnabled", bool(u, "deleteCcItemEnabled"));
        JsonObject md = obj("user", user, "company", s.company(), "categories", s.arr("categories"), "allCategories", s.arr("categories"),
                "visionAnalysisEnabled", true, "bingUserAgentForAndroid", "");
        for (String k : new String[]{"labels", "resourceKeys", "vendors", "clients", "currencies", "costCenters", "countries", "vatRates",
                "vehicleSizeAndFuels", "allClaimStatus"})
            md.add(k, s.arr(k));
        return md;
    }

    // ---- FX, mileage, distance, odometer ------------------------------------------------------

    private static Object fxRate(StubServer.Req r) {
        JsonObject f = r.obj();
        long date = lng(f, "date") != null ? lng(f, "date") : System.currentTimeMillis();
        return String.valueOf(r.store.fxRate(str(f, "currencyId"), date));
    }

    /** Rates for the category; the upper rate applies once the user's miles this year pass the threshold. */
    private static Object mileageRates(StubServer.Req r) {
        JsonObject f = r.obj();
        Long cat = lng(f, "categoryId"), date = lng(f, "date"), itemId = lng(f, "claimItemId");
        int year = LocalDate.ofEpochDay((date != null ? date : System.currentTimeMillis()) / 86400000L).getYear();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.arr("mileageRates")) {
            JsonObject rate = e.getAsJsonObject();
            boolean forCat = false;
            for (JsonElement c : rate.getAsJsonArray("categoryIds")) forCat |= cat == null || c.getAsLong() == cat;
            if (!forCat) continue;
            double miles = 0;
            for (JsonObject c : r.store.claims.values()) {
                if (lng(c, "owner") != r.userId()) continue;
                for (JsonElement i : c.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    JsonObject ref = item.getAsJsonObject("mileageRateRef");
                    String when = str(item, "expenseDate");
                    if (ref != null && lng(ref, "id").equals(lng(rate, "mileageRateId")) && !lng(item, "id").equals(itemId)
                            && when != null && when.contains(String.valueOf(year)) && dbl(item, "numberofMileageUnits") != null)
                        miles += dbl(item, "numberofMileageUnits");
                }
            }
            double threshold = dbl(rate, "threshold");
            boolean exceeded = threshold > 0 && miles >= threshold;
            JsonObject o = rate.deepCopy();
            o.remove("categoryIds");
            o.addProperty("thresholdExceeded", exceeded);
            o.addProperty("uiRate", exceeded ? dbl(rate, "upperRate") : dbl(rate, "rate"));
            out.add(o);
        }
        return out;
    }

    /** Locates a place typed by the user from the data file's place table (name, alias, code). */
    static JsonObject place(Store s, String text) {
        if (text == null) return null;
        String t = " " + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim() + " ";
        JsonObject best = null;
        int bestLen = 0;
        for (JsonElement e : s.arr("places")) {
            JsonObject p = e.getAsJsonObject();
            List<String> names = new ArrayList<>(List.of(str(p, "name").toLowerCase(Locale.ROOT)));
            for (JsonElement a : p.getAsJsonArray("aliases")) names.add(a.getAsString());
            for (String n : names)
                if (t.contains(" " + n + " ") && n.length() > bestLen) { best = p; bestLen = n.length(); }
        }
        return best;
    }

    static double km(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(dbl(a, "lat")), la2 = Math.toRadians(dbl(b, "lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(dbl(b, "lon") - dbl(a, "lon"));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Great-circle length in km of the route through the given places; errors name each place not found. */
    static double routeKm(Store s, List<String> stops, List<String> errors, List<JsonObject> found) {
        JsonObject prev = null;
        double total = 0;
        for (String stop : stops) {
            if (stop == null || stop.isBlank()) continue;
            JsonObject p = place(s, stop);
            if (p == null) { errors.add("Could not find location '" + stop + "'"); continue; }
            if (prev != null) total += km(prev, p);
            found.add(p);
            prev = p;
        }
        return total;
    }

    private static boolean miles(Store s) { return s.company().get("distanceUnitType").getAsInt() == 1; }

    private static Object distance(StubServer.Req r) {
        JsonObject f = r.obj();
        List<String> stops = new ArrayList<>();
        stops.add(str(f, "travelFrom"));
        if (f.has("travelVia") && f.get("travelVia").isJsonArray()) for (JsonElement v : f.getAsJsonArray("travelVia")) stops.add(v.getAsString());
        stops.add(str(f, "travelTo"));
        List<String> errors = new ArrayList<>();
        double km = routeKm(r.store, stops, errors, new ArrayList<>());
        JsonObject out = f.deepCopy();
        if (errors.isEmpty()) out.addProperty("numberofMileageUnits", Math.round((miles(r.store) ? km / 1.609344 : km) * 10) / 10.0);
        else out.add("errors", Store.array(errors));
        return out;
    }

    /** The end reading of the user's latest claim with this vehicle, else the vehicle's own start reading. */
    private static Object odometer(StubServer.Req r) {
        long vehicleId = r.json().getAsLong();
        JsonObject vehicle = r.store.find("vehicles", vehicleId);
        if (vehicle == null) { r.status = 404; return new JsonPrimitive("0"); }
        double reading = dbl(vehicle, "startOdometerUnits");
        long latest = 0;
        for (JsonObject c : r.store.claims.values())
            if (String.valueOf(vehicleId).equals(str(c, "vehicleId")) && dbl(c, "endMileageUnits") != null && lng(c, "created") >= latest) {
                latest = lng(c, "created");
                reading = dbl(c, "endMileageUnits");
            }
        return new JsonPrimitive(String.valueOf(reading));
    }

    private static Object carbon(StubServer.Req r) {
        JsonObject f = r.obj(), factors = r.store.data.getAsJsonObject("carbonFactors");
        String type = String.valueOf(str(f, "vehicleType"));
        boolean inKm = bool(f, "distanceInKm");
        List<String> errors = new ArrayList<>();
        double km;
        if (dbl(f, "numberofMileageUnits") != null && dbl(f, "numberofMileageUnits") > 0)
            km = inKm ? dbl(f, "numberofMileageUnits") : dbl(f, "numberofMileageUnits") * 1.609344;
        else {
            List<String> stops = new ArrayList<>(List.of(String.valueOf(str(f, "travelFrom"))));
            if (f.has("travelVia") && f.get("travelVia").isJsonArray()) for (JsonElement v : f.getAsJsonArray("travelVia")) stops.add(v.getAsString());
            stops.add(String.valueOf(str(f, "travelTo")));
            km = routeKm(r.store, stops, errors, new ArrayList<>());
        }
        double factor;
        if (type.equals("Car")) {
            JsonObject car = factors.getAsJsonObject("Car");
            JsonObject size = r.store.find("vehicleSizeAndFuels", lng(f, "vehicleSizeandFuel"));
            String key = size != null ? str(size, "vehicleSize") + "|" + str(size, "fuelType") : str(f, "size") + "|" + str(f, "fuel");
            factor = car.has(key) ? car.get(key).getAsDouble() : car.get("default").getAsDouble();
        } else factor = factors.has(type) ? factors.get(type).getAsDouble() : 0;
        JsonObject out = f.deepCopy();
        out.addProperty("distance", Math.round((inKm ? km : km / 1.609344) * 100) / 100.0);
        out.addProperty("carbonEmission", Math.round(km * factor * 100) / 100.0);
        out.add("dataSetName", factors.get("dataSetName"));
        out.add("dataSetYear", factors.get("dataSetYear"));
        if (!errors.isEmpty()) out.add("errors", Store.array(errors));
        return out;
    }

    // ---- per diem -----------------------------------------------------------------------------

    private static Object perDiemRates(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.arr("perDiemRates")) {
            JsonObject rate = e.getAsJsonObject().deepCopy();
            rate.addProperty("validFrom", Store.millis(rate.get("validFrom")));
            rate.addProperty("validUntil", Store.millis(rate.get("validUntil")));
            out.add(rate);
        }
        return out;
    }

    /** Day rate of the visited country for each started 24 hours, less the shares of meals provided. */
    private static Object perDiem(StubServer.Req r) {
        JsonObject f = r.obj(), shares = r.store.data.getAsJsonObject("perDiemMealShares");
        DateTimeFormatter api = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JsonObject out = f.deepCopy();
        try {
            LocalDateTime start = LocalDateTime.parse(str(f, "startTime"), api), end = LocalDateTime.parse(str(f, "endTime"), api);
            if (!end.isAfter(start)) return perDiemError(out, "The end time must be after the start time");
            long date = start.toInstant(ZoneOffset.UTC).toEpochMilli();
            JsonObject rate = null;
            for (JsonElement e : r.store.arr("perDiemRates")) {
                JsonObject x = e.getAsJsonObject();
                if (lng(x, "country").equals(lng(f, "countryId")) && Store.millis(x.get("validFrom")) <= date && date <= Store.millis(x.get("validUntil")))
                    rate = x;
            }
            if (rate == null) return perDiemError(out, "There is no per diem rate for the country visited on that date");
            long minutes = java.time.Duration.between(start, end).toMinutes();
            int days = (int) Math.max(1, (minutes + 24 * 60 - 1) / (24 * 60));
            double day = dbl(rate, "rate"), amount = 0;
            int[] meals = new int[3];
            String[] names = {"Breakfast", "Lunch", "Dinner"};
            for (int i = 0; i < 3; i++) {
                Long n = lng(f, "noOf" + names[i]);
                meals[i] = (int) Math.min(days, Math.max(0, n == null ? 0 : n));
                out.addProperty("noOf" + names[i], String.valueOf(meals[i]));
                amount -= meals[i] * day * shares.get(names[i].toLowerCase(Locale.ROOT)).getAsDouble();
            }
            amount += days * day;
            out.addProperty("amount", Math.round(Math.max(0, amount) * 100) / 100.0);
            out.addProperty("currencyId", lng(rate, "currency"));
            out.addProperty("perDiemCode", str(rate, "code"));
            out.addProperty("numberofPerdiemUnits", (double) days);
            out.addProperty("rate", String.valueOf(day));
            out.addProperty("result", "OK");
            return out;
        } catch (Exception e) {
            return perDiemError(out, "The start and end times are required");
        }
    }

    private static JsonObject perDiemError(JsonObject out, String text) {
        out.addProperty("result", "ERROR");
        out.add("messages", Store.messages("ERROR", text));
        return out;
    }

    // ---- category prediction and map ----------------------------------------------------------

    /** Scores each category by its name and keywords found in the receipt text the app read. */
    private static Object predictCategory(StubServer.Req r) {
        String acr = String.valueOf(str(r.obj(), "acrData"));
        StringBuilder text = new StringBuilder(String.valueOf(str(r.obj(), "acrLogoDescription"))).append(' ');
        try {
            collectText(JsonParser.parseString(acr), text);
        } catch (Exception notJson) {
            try { collectText(JsonParser.parseString(new String(Base64.getDecoder().decode(acr.trim()))), text); }
            catch (Exception notBase64) { text.append(acr); }
        }
        String t = " " + text.toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ") + " ";
        JsonObject keywords = r.store.data.getAsJsonObject("categoryKeywords"), best = null;
        int bestScore = 0;
        for (JsonElement e : r.store.arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<String> words = new ArrayList<>(List.of(str(c, "name").toLowerCase(Locale.ROOT)));
            if (keywords.has(str(c, "id"))) for (JsonElement k : keywords.getAsJsonArray(str(c, "id"))) words.add(k.getAsString());
            int score = 0;
            for (String w : words) {
                int from = 0;
                while ((from = t.indexOf(" " + w + " ", from)) >= 0) { score++; from++; }
            }
            if (score > bestScore) { best = c; bestScore = score; }
        }
        return best == null ? new JsonObject() : obj("categoryId", lng(best, "id"), "predictedName", str(best, "name"));
    }

    private static void collectText(JsonElement e, StringBuilder out) {
        if (e.isJsonObject()) for (var entry : e.getAsJsonObject().entrySet()) {
            if (entry.getKey().equals("text") && entry.getValue().isJsonPrimitive()) out.append(entry.getValue().getAsString()).append(' ');
            else collectText(entry.getValue(), out);
        }
        else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collectText(x, out);
    }

    /** Draws the item's route (from, vias, to) on a plain equirectangular plot. */
    private static Object mapImage(StubServer.Req r) throws Exception {
        JsonObject c = r.store.claimOfItem(r.id(1));
        JsonObject item = c == null ? null : Store.item(c, r.id(1));
        List<String> stops = new ArrayList<>();
        if (item != null) {
            stops.add(str(item, "travelFrom"));
            if (str(item, "travelVia") != null) stops.addAll(List.of(str(item, "travelVia").split(";")));
            stops.add(str(item, "travelTo"));
        }
        List<JsonObject> points = new ArrayList<>();
        routeKm(r.store, stops, new ArrayList<>(), points);
        int w = 480, h = 320, pad = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE8F0E0));
        g.fillRect(0, 0, w, h);
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (JsonObject p : points) {
            minLat = Math.min(minLat, dbl(p, "lat")); maxLat = Math.max(maxLat, dbl(p, "lat"));
            minLon = Math.min(minLon, dbl(p, "lon")); maxLon = Math.max(maxLon, dbl(p, "lon"));
        }
        double scale = Math.min((w - 2 * pad) / Math.max(maxLon - minLon, 0.01), (h - 2 * pad) / Math.max(maxLat - minLat, 0.01));
        int[] xs = new int[points.size()], ys = new int[points.size()];
        for (int i = 0; i < points.size(); i++) {
            xs[i] = (int) (pad + (dbl(points.get(i), "lon") - minLon) * scale);
            ys[i] = (int) (h - pad - (dbl(points.get(i), "lat") - minLat) * scale);
        }
        g.setColor(new Color(0x1565C0));
        g.setStroke(new BasicStroke(4));
        g.drawPolyline(xs, ys, points.size());
        for (int i = 0; i < points.size(); i++) {
            g.setColor(i == 0 ? new Color(0x2E7D32) : i == points.size() - 1 ? new Color(0xC62828) : Color.DARK_GRAY);
            g.fillOval(xs[i] - 7, ys[i] - 7, 14, 14);
            g.setColor(Color.BLACK);
            g.drawString(str(points.get(i), "name"), Math.min(xs[i] + 10, w - 90), ys[i] - 10);
        }
        if (points.isEmpty()) { g.setColor(Color.DARK_GRAY); g.drawString("No route to show", w / 2 - 50, h / 2); }
        g.dispose();
        r.contentType = "image/png";
        return ReceiptsApi.encode(img, "png");
    }

    // ---- messages and push --------------------------------------------------------------------

    private static Object messages(StubServer.Req r) {
        JsonObject p = r.store.pairings.get(r.id(1));
        if (p == null || lng(p, "userId") != r.userId()) return obj("result", "ERROR", "errors", Store.array(List.of("Unknown pairing")));
        JsonArray list = new JsonArray();
        for (JsonObject m : r.store.messages) {
            if (lng(m, "userId") != r.userId()) continue;
            JsonObject sender = r.store.user(lng(m, "senderId"));
            String first = sender == null ? "" : str(sender, "firstName"), name = sender == null ? "?" : str(sender, "name");
            StringBuilder initials = new StringBuilder();
            for (String part : name.split(" ")) if (!part.isEmpty()) initials.append(part.charAt(0));
            list.add(obj("id", m.get("id"), "senderFirstName", first, "senderInitials", initials.toString(), "textToDisplay", m.get("textToDisplay"),
                    "createdDate", lng(m, "created"), "messageType", str(m, "messageType"), "claimId", m.get("claimId"),
                    "claimantId", m.get("claimantId")));
        }
        JsonObject out = obj("result", "OK", "errors", new JsonArray(), "list", list, "lastReadDate", lng(p, "lastReadDate"));
        p.addProperty("lastReadDate", r.store.ts());
        return out;
    }

    private static Object deleteMessage(StubServer.Req r) {
        long id = lng(r.obj(), "messageId") == null ? -1 : lng(r.obj(), "messageId");
        boolean removed = r.store.messages.removeIf(m -> lng(m, "id") == id && lng(m, "userId") == r.userId());
        return removed ? obj("result", "OK", "errors", new JsonArray()) : obj("result", "ERROR", "errors", Store.array(List.of("Message not found")));
    }

    private static Object pushSetting(StubServer.Req r, String key, JsonElement value) {
        JsonObject p = r.store.pairings.get(lng(r.obj(), "pairingId"));
        if (p == null || lng(p, "userId") != r.userId()) return obj("result", "ERROR", "errors", Store.array(List.of("Unknown pairing")));
        if (value != null) p.add(key, value);
        return obj("result", "OK", "errors", new JsonArray());
    }
}
