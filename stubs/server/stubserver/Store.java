/*
 * In-memory state of the stand-in web service: master data read from the seed file, pairings,
 * sessions, claims with their items, receipts (bytes and metadata), drafts, credit-card items and
 * messages. Also the conversions between the forms the app sends and the models it parses.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

class Store {
    static final Gson GSON = new GsonBuilder().create();

    final JsonObject data;
    final Map<Long, JsonObject> pairings = new LinkedHashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<Long, JsonObject> claims = new LinkedHashMap<>();
    final Map<Long, JsonObject> ccItems = new LinkedHashMap<>();
    final Map<String, Receipt> receipts = new LinkedHashMap<>();
    final Map<String, JsonObject> drafts = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, Long> accessTokens = new HashMap<>();
    private long seq = 100000, lastTs;

    static class Receipt {
        String guid, fileName, owner, contentType, key;
        long userId, lastModified;
        byte[] bytes;
        JsonObject meta = new JsonObject();
    }

    static File findDataFile() {
        String prop = System.getProperty("stub.data");
        if (prop != null) return new File(prop);
        File f = new File("stubs/server/stub-data.json").getAbsoluteFile();
        try {
            File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; i < 5 && !f.exists() && dir != null; i++, dir = dir.getParentFile())
                f = new File(dir, "stubs/server/stub-data.json");
        } catch (Exception ignored) { }
        return f;
    }

    Store(File dataFile) throws Exception {
        data = JsonParser.parseString(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> d : data.getAsJsonObject("categoryDefaults").entrySet())
                if (!c.has(d.getKey())) c.add(d.getKey(), d.getValue());
            c.add("company", ref(company(), "id", "name"));
        }
        for (JsonElement e : arr("claims")) seedClaim(e.getAsJsonObject());
        for (JsonElement e : arr("receipts")) seedReceipt(e.getAsJsonObject());
        for (JsonElement e : arr("creditCardItems")) {
            JsonObject cc = e.getAsJsonObject().deepCopy();
            cc.addProperty("expenseDate", millis(cc.get("expenseDate")));
            cc.addProperty("claimItemId", nextId());
            cc.addProperty("dateModified", ts());
            ccItems.put(cc.get("id").getAsLong(), cc);
        }
        for (JsonElement e : arr("messages")) {
            JsonObject msg = e.getAsJsonObject().deepCopy();
            msg.addProperty("created", millis(msg.get("created")));
            messages.add(msg);
        }
    }

    private void seedClaim(JsonObject s) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"id", "owner", "name", "description", "status", "costCenterId", "accountsClerkId", "approverIds"})
            c.add(k, s.get(k));
        if (s.has("ownerCompany")) c.add("ownerCompany", s.get("ownerCompany"));
        c.addProperty("approverIdx", 0);
        for (String k : new String[]{"created", "submitted", "approved"})
            if (s.has(k)) c.addProperty(k, millis(s.get(k)));
        long ts = ts();
        c.addProperty("modified", ts);
        JsonArray items = new JsonArray();
        int n = 1;
        for (JsonElement e : s.getAsJsonArray("items")) {
            JsonObject form = e.getAsJsonObject().deepCopy();
            form.addProperty("expenseDate", millis(form.get("expenseDate")));
            form.addProperty("itemNumber", n++);
            items.add(formToItem(form, null, ts));
        }
        c.add("items", items);
        claims.put(c.get("id").getAsLong(), c);
    }

    // ---- JSON helpers -------------------------------------------------------------------------

    JsonArray arr(String key) { return data.has(key) ? data.getAsJsonArray(key) : new JsonArray(); }
    JsonObject company() { return data.getAsJsonObject("company"); }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }
    static Long lng(JsonObject o, String k) {
        String s = str(o, k);
        try { return s == null || s.isEmpty() ? null : (long) Double.parseDouble(s); } catch (NumberFormatException e) { return null; }
    }
    static Double dbl(JsonObject o, String k) {
        String s = str(o, k);
        try { return s == null || s.isEmpty() ? null : Double.parseDouble(s); } catch (NumberFormatException e) { return null; }
    }
    static boolean bool(JsonObject o, String k) { String s = str(o, k); return s != null && Boolean.parseBoolean(s); }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }
    static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }
    static JsonArray array(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        return a;
    }
    static JsonObject messages(String key, String... texts) { return obj(key, array(List.of(texts))); }
    static JsonObject ok(String text) { return obj("result", "OK", "messages", messages("OK", text), "errors", new JsonArray()); }
    static JsonObject error(String text) {
        return obj("result", "ERROR", "messages", messages("ERROR", text), "errors", array(List.of(text)), "errorMsgs", array(List.of(text)));
    }
    static JsonObject ref(JsonObject o, String... keys) {
        if (o == null) return null;
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }
    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    synchronized long ts() { lastTs = Math.max(System.currentTimeMillis(), lastTs + 1); return lastTs; }
    synchronized long nextId() { return ++seq; }
    static String newToken() { return UUID.randomUUID().toString(); }

    /** Epoch millis from a number or a yyyy-MM-dd text (UTC midnight). */
    static Long millis(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString();
        if (s.matches("-?\\d+(\\.\\d+)?")) return (long) Double.parseDouble(s);
        return LocalDate.parse(s.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
    static String modelDate(Long ms) { return ms == null ? null : format("MMM dd, yyyy HH:mm:ss", ms); }
    static String format(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    // ---- master data lookups ------------------------------------------------------------------

    JsonObject find(String array, Object id) {
        if (id == null) return null;
        String want = id.toString();
        for (JsonElement e : arr(array)) {
            JsonObject o = e.getAsJsonObject();
            if (idEquals(o.get("id"), want)) return o;
            for (String sub : new String[]{"subClients", "subVendors"})
                if (o.has(sub)) for (JsonElement s : o.getAsJsonArray(sub))
                    if (idEquals(s.getAsJsonObject().get("id"), want)) return s.getAsJsonObject();
        }
        return null;
    }
    private static boolean idEquals(JsonElement a, String want) {
        if (a == null || a.isJsonNull()) return false;
        try { return Double.parseDouble(a.getAsString()) == Double.parseDouble(want); } catch (NumberFormatException e) { return a.getAsString().equals(want); }
    }
    JsonObject user(long id) { return find("users", id); }
    JsonObject userRef(Long id) {
        JsonObject u = id == null ? null : user(id);
        return u == null ? null : obj("id", u.get("id"), "name", u.get("name"), "firstName", u.get("firstName"), "loginId", u.get("loginId"));
    }
    List<Long> approverIds(JsonObject c) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("approverIds")) ids.add(e.getAsLong());
        return ids;
    }
    Long currentApprover(JsonObject c) {
        List<Long> ids = approverIds(c);
        int i = c.get("approverIdx").getAsInt();
        return i < ids.size() ? ids.get(i) : null;
    }
    /** Units of the currency to one of the base currency on the date; an amount is divided by it, as the app does. */
    double fxRate(String currencyId, long date) {
        JsonObject table = data.getAsJsonObject("fxRates");
        if (currencyId == null || !table.has(currencyId)) return 0;
        double rate = 0;
        for (JsonElement e : table.getAsJsonArray(currencyId)) {
            JsonObject r = e.getAsJsonObject();
            if (millis(r.get("from")) <= date || rate == 0) rate = r.get("rate").getAsDouble();
        }
        return rate;
    }

    // ---- forms to models ----------------------------------------------------------------------

    /** Builds a stored claim item (the ClaimItem model's JSON) from a ClaimItemFormWsm. */
    JsonObject formToItem(JsonObject f, JsonObject old, long ts) {
        JsonObject i = new JsonObject();
        Long id = old != null ? lng(old, "id") : lng(f, "id");
        put(i, "id", String.valueOf(id != null && id > 0 ? id : nextId()));
        Long catId = lng(f, "CategoryId") != null ? lng(f, "CategoryId") : lng(f, "categoryId");
        JsonObject cat = find("categories", catId);
        put(i, "category", ref(cat, "id", "name", "travel", "travelandMileage", "perdiem", "carbon", "vehicleType", "spendLimit", "attendeeOption"));
        JsonObject cur = find("currencies", str(f, "currencyId"));
        put(i, "currency", cur != null ? cur : company().getAsJsonObject("currencyByDefaultCurrency"));
        put(i, "country", ref(find("countries", lng(f, "countryId")), "id", "name", "iso2Code"));
        JsonObject vat = find("vatRates", lng(f, "vatRateId"));
        put(i, "vatRateId", ref(vat, "id", "name", "rate"));
        put(i, "clientByClient", ref(find("clients", str(f, "clientId")), "id", "name"));
        put(i, "clientBySubClient", ref(find("clients", str(f, "subClientId")), "id", "name"));
        put(i, "vendor", ref(find("vendors", str(f, "vendorId")), "id", "name"));
        put(i, "vendorBySubVendor", ref(find("vendors", str(f, "subVendorId")), "id", "name"));
        double amount = dbl(f, "amount") != null ? dbl(f, "amount") : 0;
        put(i, "amount", money(amount));
        put(i, "expenseDate", modelDate(lng(f, "expenseDate")));
        put(i, "fxRate", dbl(f, "fxRate") != null ? dbl(f, "fxRate").toString() : "1.0");
        if (dbl(f, "vatAmount") != null) put(i, "vatAmount", money(dbl(f, "vatAmount")));
        for (String k : new String[]{"description", "travelFrom", "travelTo", "travelVia", "travelDetails", "freeText",
                "ccAdditionalDescription", "receiptAvailable", "mapSnapshotUrl", "offsetMileageType"})
            put(i, k, str(f, k));
        put(i, "source", str(f, "source") != null ? str(f, "source") : "WEB"); // the app counts any source but WEB, SMS and OFF as a card item
        for (String k : new String[]{"distanceChanged", "clientApprovalEnabled"}) if (f.has(k)) put(i, k, str(f, k));
        for (String k : new String[]{"carbonEmission", "airDistance", "offsetMiles"}) put(i, k, dbl(f, k));
        put(i, "privateMileage", bool(f, "privateMileage"));
        put(i, "invalidClient", bool(f, "invalidClient"));
        if (dbl(f, "actualDistance") != null) put(i, "actualDistance", dbl(f, "actualDistance").toString());
        put(i, "numberofMileageUnits", dbl(f, "numberofMileageUnits") != null ? dbl(f, "numberofMileageUnits").toString() : "0.0");
        put(i, "numberofSpentUnits", lng(f, "noOfSpentUnits") != null ? lng(f, "noOfSpentUnits").toString() : "1");
        put(i, "itemNumber", lng(f, "itemNumber") != null ? lng(f, "itemNumber") : old != null ? lng(old, "itemNumber") : null);
        put(i, "userByApprover", userRef(lng(f, "userByApprover")));
        put(i, "userByAccountsClerk", userRef(lng(f, "userByAccountsClerk")));
        put(i, "vehicleSizeandFuel", find("vehicleSizeAndFuels", str(f, "vehicleSizeandFuel")));
        JsonObject rate = null;
        for (JsonElement e : arr("mileageRates"))
            if (e.getAsJsonObject().get("mileageRateId").getAsString().equals(String.valueOf(lng(f, "mileageRateId")))) rate = e.getAsJsonObject();
        if (rate != null) {
            put(i, "mileageRateRef", obj("id", rate.get("mileageRateId"), "name", rate.get("name")));
            Double units = dbl(f, "numberofMileageUnits");
            put(i, "mileageRate", units != null && units > 0 ? amount / units : rate.get("rate").getAsDouble());
            put(i, "rateVatable", rate.get("uiRateVatable"));
        }
        JsonObject pd = f.has("perDiemForm") && f.get("perDiemForm").isJsonObject() ? f.getAsJsonObject("perDiemForm") : null;
        if (pd != null) {
            put(i, "numberofPerdiemUnits", dbl(pd, "numberofPerdiemUnits"));
            put(i, "perdiemCode", str(pd, "perDiemCode"));
            // The app sends no rate with an item: the rate is its amount per unit.
            Double pdUnits = dbl(pd, "numberofPerdiemUnits");
            put(i, "perdiemRate", pdUnits != null && pdUnits > 0 ? Double.valueOf(amount / pdUnits) : dbl(pd, "rate"));
            put(i, "perdiemVersion", company().get("perdiemRateVersion"));
            i.add("perdiemClaimItem", array(List.of(obj("id", nextId(), "startTime", perDiemTime(str(pd, "startTime")), "endTime", perDiemTime(str(pd, "endTime")),
                    "breakfastCount", lng(pd, "noOfBreakfast"), "lunchCount", lng(pd, "noOfLunch"), "dinnerCount", lng(pd, "noOfDinner")))));
        }
        if (old != null) for (String k : new String[]{"co2DatasetName", "co2DatasetYear"}) if (old.has(k)) i.add(k, old.get(k));
        applyPolicy(i, cat, amount, dbl(f, "fxRate"), lng(f, "noOfSpentUnits"));
        i.add("attendees", attendees(f.getAsJsonArray("attendees")));
        JsonArray splits = new JsonArray();
        if (f.has("splitItemList") && f.get("splitItemList").isJsonArray()) {
            int n = 1;
            for (JsonElement e : f.getAsJsonArray("splitItemList")) {
                JsonObject s = e.getAsJsonObject();
                if (bool(s, "deleted")) continue;
                JsonObject sf = s.deepCopy();
                for (String k : new String[]{"expenseDate", "currencyId", "fxRate", "countryId"}) if (f.has(k)) sf.add(k, f.get(k));
                sf.addProperty("CategoryId", lng(s, "categoryId"));
                sf.addProperty("freeText", str(s, "additionalDescription"));
                sf.addProperty("itemNumber", lng(i, "itemNumber"));
                JsonObject split = formToItem(sf, null, ts);
                put(split, "splitItemNumber", lng(s, "splitItemNumber") != null ? lng(s, "splitItemNumber") : n);
                n++;
                splits.add(split);
            }
        }
        i.add("splitItems", splits);
        put(i, "dateModified", String.valueOf(ts));
        return i;
    }

    /** Category spend limit: marks the item out of policy when the base amount goes over it. */
    private static void applyPolicy(JsonObject item, JsonObject cat, double amount, Double fx, Long units) {
        Double limit = dbl(cat, "spendLimit");
        if (limit == null || limit <= 0) { item.addProperty("limitExceeded", false); return; }
        double allowed = bool(cat, "spendLimitPerUnit") && units != null && units > 0 ? limit * units : limit;
        boolean over = amount / (fx != null && fx > 0 ? fx : 1) > allowed + 0.0001;
        item.addProperty("limitExceeded", over);
        if (over) item.addProperty("outOfPolicyDescription", "Exceeds the " + str(cat, "name") + " spend limit of " + money(allowed));
    }

    private JsonArray attendees(JsonArray in) {
        JsonArray out = new JsonArray();
        if (in == null) return out;
        for (JsonElement e : in) {
            JsonObject a = e.getAsJsonObject();
            if (bool(a, "deleted")) continue;
            Long id = lng(a, "id");
            out.add(obj("id", id != null && id > 0 ? id : nextId(), "mobileId", lng(a, "mobileId"), "name", str(a, "name"),
                    "jobTitle", str(a, "jobTitle"), "notes", str(a, "notes"), "deleted", false));
        }
        return out;
    }

    // ---- models for the app -------------------------------------------------------------------

    static double baseAmount(JsonObject item) {
        Double fx = dbl(item, "fxRate");
        return dbl(item, "amount") / (fx != null && fx > 0 ? fx : 1);
    }
    static double claimTotal(JsonObject c) {
        double total = 0;
        for (JsonElement e : c.getAsJsonArray("items")) total += baseAmount(e.getAsJsonObject());
        return total;
    }

    List<Receipt> receiptsOf(String owner) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt r : receipts.values()) if (r.owner.equals(owner)) list.add(r);
        return list;
    }

    JsonObject renderItem(JsonObject item) {
        JsonObject i = item.deepCopy();
        i.addProperty("hasAttachments", String.valueOf(!receiptsOf("claimItem:" + str(item, "id")).isEmpty()));
        JsonArray splits = new JsonArray();
        for (JsonElement s : item.getAsJsonArray("splitItems")) splits.add(renderItem(s.getAsJsonObject()));
        i.add("splitItems", splits);
        i.addProperty("result", "OK");
        return i;
    }

    JsonObject renderClaim(JsonObject c) {
        long id = c.get("id").getAsLong();
        JsonObject r = obj("id", String.valueOf(id), "name", str(c, "name"), "description", str(c, "description"),
                "notes", str(c, "notes"), "claimStatusKey", str(c, "status"), "claimNumber", "CL" + id,
                "dateCreated", modelDate(lng(c, "created")), "dateSubmitted", modelDate(lng(c, "submitted")),
                "dateApproved", modelDate(lng(c, "approved")), "dateRejected", modelDate(lng(c, "rejected")),
                "datePaid", modelDate(lng(c, "paid")), "dateModified", str(c, "modified"), "amount", money(claimTotal(c)),
                "hasAttachments", String.valueOf(!receiptsOf("claim:" + id).isEmpty()),
                "claimant", userRef(lng(c, "owner")), "approver", userRef(currentApprover(c)),
                "accountsClerk", userRef(lng(c, "accountsClerkId")), "owner", ownerCompany(c),
                "costCenter", ref(find("costCenters", lng(c, "costCenterId")), "id", "name"),
                "currencyByDefaultCcy", company().get("currencyByDefaultCurrency"),
                "startMileageUnits", str(c, "startMileageUnits"), "endMileageUnits", str(c, "endMileageUnits"),
                "fuelCost", str(c, "fuelCost"), "vehicleId", str(c, "vehicleId"), "result", "OK");
        boolean exceeded = false;
        JsonArray items = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            items.add(renderItem(e.getAsJsonObject()));
            exceeded |= bool(e.getAsJsonObject(), "limitExceeded");
        }
        r.addProperty("limitExceeded", exceeded);
        if (exceeded) r.addProperty("outOfPolicyDescription", "One or more items exceed their spend limit");
        r.add("claimItems", items);
        JsonArray multi = new JsonArray();
        int seqNo = 1;
        for (Long a : approverIds(c))
            multi.add(obj("user", userRef(lng(c, "owner")), "approver", userRef(a), "sequence", seqNo++));
        r.add("multiapprovers", multi);
        return r;
    }

    JsonObject renderReceipt(Receipt r, String base) {
        String url = base + "/stub-files/" + r.key + "/";
        JsonObject draft = drafts.get(r.guid);
        JsonObject meta = obj("guid", r.guid, "paymentMethod", str(r.meta, "paymentMethod"), "receiptDescription",
                str(r.meta, "receiptDescription"), "hasSIPInformation", draft != null, "draftClaimItemId", lng(draft, "id"));
        return obj("fileName", r.fileName, "guid", r.guid, "lastModified", r.lastModified, "imagePath", url + "medium",
                "url", obj("small", url + "small", "medium", url + "medium", "large", url + "large"), "metaData", meta,
                "deleted", false);
    }

    // ---- claims -------------------------------------------------------------------------------

    /** The claim holding item id, or null. */
    JsonObject claimOfItem(long itemId) {
        for (JsonObject c : claims.values())
            for (JsonElement e : c.getAsJsonArray("items")) if (lng(e.getAsJsonObject(), "id") == itemId) return c;
        return null;
    }
    static JsonObject item(JsonObject c, long itemId) {
        for (JsonElement e : c.getAsJsonArray("items")) if (lng(e.getAsJsonObject(), "id") == itemId) return e.getAsJsonObject();
        return null;
    }
    boolean canSee(JsonObject c, long userId) {
        return lng(c, "owner") == userId || approverIds(c).contains(userId) || lng(c, "accountsClerkId") != null && lng(c, "accountsClerkId") == userId;
    }
    static boolean editable(JsonObject c) { int s = c.get("status").getAsInt(); return s == 1 || s == 5 || s == 6; }

    void touch(JsonObject c, long ts) { c.addProperty("modified", ts); }

    void addMessage(long toUser, long fromUser, String text, int type, JsonObject claim) {
        messages.add(obj("id", nextId(), "userId", toUser, "senderId", fromUser, "textToDisplay", text, "created", ts(),
                "messageType", type, "claimId", claim == null ? null : claim.get("id"), "claimantId", claim == null ? null : claim.get("owner")));
    }

    /** The company that owns a claim: a sister company's claim names its own ("ownerCompany"). */
    JsonObject ownerCompany(JsonObject c) { return c != null && c.has("ownerCompany") ? c.getAsJsonObject("ownerCompany") : company(); }

    /** A per-diem time as the app sends it (yyyy-MM-dd HH:mm:ss) in the model's form, which the app stores and reads back. */
    static String perDiemTime(String sent) {
        try {
            return java.time.LocalDateTime.parse(sent, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US));
        } catch (RuntimeException notSent) {
            return sent;
        }
    }

    /** A seeded receipt of a claim or item: a JPEG of one colour, or for a .pdf name a one-page PDF showing its description. */
    private void seedReceipt(JsonObject s) throws Exception {
        Receipt rc = new Receipt();
        rc.guid = newToken();
        rc.key = newToken();
        rc.fileName = str(s, "fileName");
        rc.owner = str(s, "owner");
        String[] p = rc.owner.split(":");
        JsonObject c = p[0].equals("claim") ? claims.get(Long.parseLong(p[1])) : claimOfItem(Long.parseLong(p[1]));
        rc.userId = lng(c, "owner");
        rc.lastModified = ts();
        for (String k : new String[]{"paymentMethod", "receiptDescription"}) if (s.has(k)) rc.meta.add(k, s.get(k));
        if (rc.fileName.endsWith(".pdf")) {
            rc.bytes = pdf(String.valueOf(str(s, "receiptDescription")));
        } else {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.decode(str(s, "colour")));
            g.fillRect(0, 0, 300, 400);
            g.dispose();
            rc.bytes = ReceiptsApi.encode(image, "jpg");
        }
        rc.contentType = ReceiptsApi.contentType(rc.fileName, rc.bytes);
        receipts.put(rc.guid, rc);
    }

    /** A valid one-page PDF (A6) with one line of text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 30 300 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
