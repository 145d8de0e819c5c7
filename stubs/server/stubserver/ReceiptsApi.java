/*
 * Stand-in for the web service's receipt storage: multipart uploads of bytes and metadata to the
 * user's repository, a claim or a claim item; listings, links that serve the bytes (no cookie
 * needed, like pre-signed links; a PDF's small and medium links serve its first page as an image),
 * full-image links, delete, move, metadata, description, rotate,
 * verify, attach to a claim, and the save-in-progress drafts kept per receipt.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.lng;
import static stubserver.Store.obj;
import static stubserver.Store.str;

class ReceiptsApi {

    static void routes() {
        StubServer.add("POST", "mobileAttachments/v2/upload/user", true, r -> upload(r, "user:" + r.userId()));
        StubServer.add("POST", "mobileAttachments/v2/update/user", true, r -> upload(r, "user:" + r.userId()));
        StubServer.add("POST", "mobileAttachments/v2/upload/claim/(\\d+)", true, r -> upload(r, "claim:" + r.id(1)));
        StubServer.add("POST", "mobileAttachments/v2/(?:upload|update)/claimItem/(\\d+)", true, r -> upload(r, "claimItem:" + r.id(1)));
        StubServer.add("POST", "mobileAttachments/v2/delete/user", true, ReceiptsApi::delete);
        StubServer.add("GET", "mobileAttachments/v3/user", true, r -> list(r, "user:" + r.userId()));
        StubServer.add("GET", "mobileAttachments/v3/(claim|claimItem)/(\\d+)", true, r -> list(r, r.group(1) + ":" + r.id(2)));
        StubServer.add("GET", "mobileAttachments/v3/user/receipt", true, r -> fullImage(r, r.query.get("fileName")));
        StubServer.add("GET", "mobileAttachments/v3/(?:claim|claimItem)/([^/]+)/receipt", true, r -> fullImage(r, r.query.get("fileName"), r.group(1)));
        StubServer.add("POST", "mobileAttachments/v2/update/(metadata|description)/([^/]+)", true, ReceiptsApi::metadata);
        StubServer.add("POST", "mobileAttachments/v2/move/user/(claim|claimItem)/(\\d+)/([^/]*)", true, ReceiptsApi::move);
        StubServer.add("POST", "mobileAttachments/v3/rotate", true, ReceiptsApi::rotate);
        StubServer.add("POST", "mobileAttachments/v2/verify-attachment", true, ReceiptsApi::verify);
        StubServer.add("POST", "mobile/attachReceiptsToClaim", true, ReceiptsApi::attach);
        StubServer.add("GET", "mobile/saveinprogress/get/([^/]+)", true, ReceiptsApi::draft);
        StubServer.add("POST", "mobile/saveinprogress/conflicts/([^/]+)", true, ReceiptsApi::conflicts);
        StubServer.add("POST", "mobile/saveinprogress/save-item/([^/]+)", true, ReceiptsApi::saveDraft);
        StubServer.add("GET", "stub-files/([0-9a-f-]+)/(small|medium|large)", false, ReceiptsApi::file);
    }

    /** Whether the session user may see receipts held by owner ("user:1", "claim:5", "claimItem:7"). */
    static boolean visible(StubServer.Req r, String owner) {
        String[] p = owner.split(":");
        long id = Long.parseLong(p[1]);
        if (p[0].equals("user")) return id == r.userId();
        JsonObject c = p[0].equals("claim") ? r.store.claims.get(id) : r.store.claimOfItem(id);
        if (c != null) return r.store.canSee(c, r.userId());
        for (JsonObject cc : r.store.ccItems.values()) if (lng(cc, "claimItemId") == id) return lng(cc, "owner") == r.userId();
        return false;
    }

    /** Bumps the claim (and item) that owns the receipts; returns the new dates for the upload reply. */
    private static JsonObject touchOwner(StubServer.Req r, String owner, long ts) {
        JsonObject results = new JsonObject();
        String[] p = owner.split(":");
        if (p[0].equals("user")) return results;
        long id = Long.parseLong(p[1]);
        JsonObject c = p[0].equals("claim") ? r.store.claims.get(id) : r.store.claimOfItem(id);
        if (c == null) return results;
        r.store.touch(c, ts);
        results.addProperty("claimDateModified", String.valueOf(ts));
        if (p[0].equals("claimItem")) {
            Store.item(c, id).addProperty("dateModified", String.valueOf(ts));
            results.addProperty("claimItemDateModified", String.valueOf(ts));
        }
        return results;
    }

    // ---- multipart upload ---------------------------------------------------------------------

    static class Part { String name, fileName, type; byte[] data; }

    static List<Part> parts(StubServer.Req r) {
        List<Part> parts = new ArrayList<>();
        String ct = String.valueOf(r.in().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delim = ("--" + ct.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, ("\r\n" + new String(delim, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) part.type = line.substring(13).trim();
            }
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private static String attribute(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Object upload(StubServer.Req r, String owner) {
        if (!visible(r, owner)) return Store.error("AT-1001: The receipt owner could not be found");
        List<Part> parts = parts(r);
        JsonArray meta = new JsonArray();
        for (Part p : parts)
            if ("metadata".equals(p.name)) meta = JsonParser.parseString(new String(p.data, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("metadata");
        long ts = r.store.ts();
        JsonArray out = new JsonArray();
        int index = 0;
        for (Part p : parts) {
            if (!"files".equals(p.name)) continue;
            JsonObject m = index < meta.size() ? meta.get(index).getAsJsonObject() : new JsonObject();
            for (JsonElement e : meta) if (Objects.equals(str(e.getAsJsonObject(), "filename"), p.fileName)) m = e.getAsJsonObject();
            index++;
            String guid = str(m, "guid");
            Store.Receipt rc = guid != null ? r.store.receipts.get(guid) : null;
            if (rc == null) for (Store.Receipt x : r.store.receiptsOf(owner)) if (x.fileName.equals(p.fileName)) rc = x;
            if (rc == null) {
                rc = new Store.Receipt();
                rc.guid = guid != null && !guid.isEmpty() ? guid : Store.newToken();
                rc.key = Store.newToken();
                rc.meta.addProperty("paymentMethod", "CASH");
                r.store.receipts.put(rc.guid, rc);
            }
            rc.fileName = p.fileName;
            rc.bytes = p.data;
            rc.contentType = contentType(p.fileName, p.data);
            rc.owner = owner;
            rc.userId = r.userId();
            rc.lastModified = ts;
            for (String k : m.keySet()) if (!k.equals("guid") && !k.equals("filename") && !m.get(k).isJsonNull()) rc.meta.add(k, m.get(k));
            out.add(r.store.renderReceipt(rc, r.base()));
        }
        return obj("result", "OK", "results", touchOwner(r, owner, ts), "resultList", out);
    }

    static String contentType(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 3 && data[0] == '%' && data[1] == 'P') return "application/pdf";
        String guess = name == null ? null : URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : "application/octet-stream";
    }

    // ---- listing and files --------------------------------------------------------------------

    private static Object list(StubServer.Req r, String owner) {
        JsonArray out = new JsonArray();
        if (visible(r, owner)) for (Store.Receipt rc : r.store.receiptsOf(owner)) out.add(r.store.renderReceipt(rc, r.base()));
        return obj("attachmentsResultList", out);
    }

    /** Finds a receipt the user may see by file name or guid, and answers its full-size link. */
    private static Object fullImage(StubServer.Req r, String... keys) {
        for (Store.Receipt rc : r.store.receipts.values())
            for (String k : keys)
                if (k != null && (k.equals(rc.fileName) || k.equals(rc.guid)) && visible(r, rc.owner))
                    return obj("url", r.base() + "/stub-files/" + rc.key + "/large");
        r.status = 404;
        return obj("url", null);
    }

    private static Object file(StubServer.Req r) {
        for (Store.Receipt rc : r.store.receipts.values()) {
            if (!rc.key.equals(r.group(1))) continue;
            r.contentType = rc.contentType;
            if (r.group(2).equals("small") && rc.contentType.startsWith("image/")) {
                byte[] small = scale(rc.bytes, 200);
                if (small != null) { r.contentType = "image/jpeg"; return small; }
            }
            if (!r.group(2).equals("large") && rc.contentType.equals("application/pdf")) {
                byte[] page = pdfPage(rc.bytes, r.group(2).equals("small") ? 200 : 800);
                if (page != null) { r.contentType = "image/jpeg"; return page; }
            }
            return rc.bytes;
        }
        r.status = 404;
        return "Not found";
    }

    private static byte[] scale(byte[] bytes, int max) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
            if (in == null) return null;
            double f = Math.min(1.0, (double) max / Math.max(in.getWidth(), in.getHeight()));
            BufferedImage out = new BufferedImage(Math.max(1, (int) (in.getWidth() * f)), Math.max(1, (int) (in.getHeight() * f)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
            g.dispose();
            return encode(out, "jpg");
        } catch (Exception e) {
            return null;
        }
    }

    /** The first page of a PDF as a JPEG preview no larger than max pixels, as the service shows PDFs in lists. */
    private static byte[] pdfPage(byte[] pdf, int max) {
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            org.apache.pdfbox.pdmodel.common.PDRectangle box = doc.getPage(0).getMediaBox();
            float scale = max / Math.max(box.getWidth(), box.getHeight());
            return encode(new org.apache.pdfbox.rendering.PDFRenderer(doc).renderImage(0, scale), "jpg");
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] encode(BufferedImage image, String format) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, format, bos);
        return bos.toByteArray();
    }

    // ---- changes to stored receipts -----------------------------------------------------------

    private static List<String> names(JsonObject listView) {
        List<String> names = new ArrayList<>();
        if (listView.has("resultList")) for (JsonElement e : listView.getAsJsonArray("resultList")) names.add(e.getAsString());
        return names;
    }

    private static Object delete(StubServer.Req r) {
        JsonArray deleted = new JsonArray();
        for (String name : names(r.obj()))
            for (Store.Receipt rc : r.store.receiptsOf("user:" + r.userId()))
                if (name.equals(rc.fileName) || name.equals(rc.guid)) {
                    r.store.receipts.remove(rc.guid);
                    r.store.drafts.remove(rc.guid);
                    deleted.add(rc.fileName);
                }
        return obj("result", "OK", "resultList", deleted, "messages", Store.messages("OK", deleted.size() + " deleted"));
    }

    private static Object metadata(StubServer.Req r) {
        Store.Receipt rc = r.store.receipts.get(r.group(2));
        if (rc == null || !visible(r, rc.owner)) return Store.error("AT-1000:Key not found.");
        JsonObject body = r.obj();
        String key = r.group(1).equals("metadata") ? "paymentMethod" : "receiptDescription";
        if (body.has(key)) rc.meta.add(key, body.get(key));
        rc.lastModified = r.store.ts();
        JsonObject meta = r.store.renderReceipt(rc, r.base()).getAsJsonObject("metaData");
        return obj("result", "OK", "resultList", Store.array(List.of(meta)), "messages", Store.messages("OK", "Saved"));
    }

    /** Moves receipts of a claim or claim item back to the user's repository. */
    private static Object move(StubServer.Req r) {
        String owner = r.group(1) + ":" + r.id(2);
        List<Store.Receipt> found = new ArrayList<>();
        for (String name : names(r.obj())) {
            Store.Receipt hit = null;
            for (Store.Receipt rc : r.store.receiptsOf(owner)) if (name.equals(rc.fileName) || name.equals(rc.guid)) hit = rc;
            if (hit == null || !visible(r, owner)) return obj("result", "ERROR", "messages", Store.messages("ERROR", "AT-1000:Key not found."));
            found.add(hit);
        }
        for (Store.Receipt rc : found) rc.owner = "user:" + r.userId();
        long ts = r.store.ts();
        touchOwner(r, owner, ts);
        return obj("result", "OK", "messages", Store.messages("dateModified", String.valueOf(ts)));
    }

    /**
     * Applies the receipt entries sent with a claim or item form: path UTOC/UTOCI (or a plain guid
     * entry) takes a repository receipt, CTOU or deleted gives it back or drops it. Answers each
     * entry with deleted = no longer held by owner.
     */
    static JsonArray applyMoves(StubServer.Req r, JsonArray entries, String owner) {
        JsonArray out = new JsonArray();
        if (entries == null) return out;
        String user = "user:" + r.userId();
        Set<String> backToUser = new HashSet<>();
        for (JsonElement e : entries) if ("CTOU".equals(str(e.getAsJsonObject(), "path"))) backToUser.add(str(e.getAsJsonObject(), "fileName"));
        for (JsonElement e : entries) {
            JsonObject m = e.getAsJsonObject();
            String name = str(m, "fileName"), guid = str(m, "guid"), path = str(m, "path");
            boolean leaving = bool(m, "deleted") || "CTOU".equals(path);
            String from = leaving ? owner : user;
            Store.Receipt hit = null;
            for (Store.Receipt rc : r.store.receiptsOf(from)) if (rc.fileName.equals(name) || rc.guid.equals(guid)) hit = rc;
            if (hit == null && !leaving) for (Store.Receipt rc : r.store.receiptsOf(owner)) if (rc.fileName.equals(name)) hit = rc;
            if (hit != null) {
                if (!leaving) hit.owner = owner;
                else if (backToUser.contains(name)) hit.owner = user;
                else { r.store.receipts.remove(hit.guid); r.store.drafts.remove(hit.guid); }
            }
            out.add(obj("fileName", name, "guid", hit == null ? guid : hit.guid, "deleted", leaving || hit == null));
        }
        return out;
    }

    private static Object rotate(StubServer.Req r) throws Exception {
        JsonObject body = r.obj();
        Store.Receipt rc = r.store.receipts.get(str(body, "receiptGuid"));
        if (rc == null || !visible(r, rc.owner)) return Store.error("AT-1000:Key not found.");
        int degrees = ((lng(body, "rotateDegrees") == null ? 0 : lng(body, "rotateDegrees").intValue()) % 360 + 360) % 360;
        BufferedImage in = rc.contentType.startsWith("image/") ? ImageIO.read(new ByteArrayInputStream(rc.bytes)) : null;
        if (in != null && degrees % 90 == 0 && degrees != 0) {
            boolean swap = degrees != 180;
            int w = swap ? in.getHeight() : in.getWidth(), h = swap ? in.getWidth() : in.getHeight();
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            AffineTransform t = new AffineTransform();
            t.translate(w / 2.0, h / 2.0);
            t.rotate(Math.toRadians(degrees));
            t.translate(-in.getWidth() / 2.0, -in.getHeight() / 2.0);
            g.drawImage(in, t, null);
            g.dispose();
            rc.bytes = encode(out, rc.contentType.equals("image/png") ? "png" : "jpg");
            rc.lastModified = r.store.ts();
        }
        return Store.ok("Rotated by " + degrees + " degrees");
    }

    private static Object verify(StubServer.Req r) {
        JsonObject w = r.obj();
        long itemId = lng(w, "claimItemId") == null ? 0 : lng(w, "claimItemId");
        boolean all = true;
        if (w.has("receipts") && w.get("receipts").isJsonArray())
            for (JsonElement e : w.getAsJsonArray("receipts")) {
                JsonObject v = e.getAsJsonObject();
                boolean ok = false;
                for (Store.Receipt rc : r.store.receiptsOf("claimItem:" + itemId))
                    ok |= rc.fileName.equals(str(v, "name")) && rc.bytes != null && rc.bytes.length > 0;
                v.addProperty("uploadVerified", ok);
                all &= ok;
            }
        w.addProperty("verified", all);
        JsonObject c = r.store.claimOfItem(itemId);
        if (c != null) {
            w.addProperty("dateClaimModified", lng(c, "modified"));
            w.addProperty("dateClaimItemModified", lng(Store.item(c, itemId), "dateModified"));
        }
        return w;
    }

    private static Object attach(StubServer.Req r) {
        JsonObject body = r.obj();
        JsonObject c = lng(body, "claimId") == null ? null : r.store.claims.get(lng(body, "claimId"));
        if (c == null || lng(c, "owner") != r.userId() || !Store.editable(c))
            return Store.error("EX-CL-1068: The receipts cannot be added to this claim");
        long ts = r.store.ts();
        int n = attachToClaim(r, c, body.getAsJsonArray("receiptGuids"), ts);
        r.store.touch(c, ts);
        JsonObject out = Store.ok(n + " receipt(s) added to the claim");
        out.add("resultList", new JsonArray());
        return out;
    }

    /** Repository receipts into a claim: one new item each (from its draft or its read values), or claim-level. */
    static int attachToClaim(StubServer.Req r, JsonObject c, JsonArray guids, long ts) {
        int n = 0;
        if (guids == null) return n;
        boolean perItem = bool(r.store.company(), "attachmentsAtClaimItem");
        for (JsonElement e : guids) {
            Store.Receipt rc = r.store.receipts.get(e.getAsString());
            if (rc == null || !rc.owner.equals("user:" + r.userId())) continue;
            n++;
            if (!perItem) { rc.owner = "claim:" + lng(c, "id"); continue; }
            JsonObject draft = r.store.drafts.remove(rc.guid);
            JsonObject item;
            if (draft != null) {
                item = draft.deepCopy();
                item.addProperty("id", String.valueOf(r.store.nextId()));
                item.addProperty("itemNumber", ClaimsApi.nextItemNumber(c));
                item.addProperty("dateModified", String.valueOf(ts));
            } else item = r.store.formToItem(formFromReceipt(r.store, rc, ClaimsApi.nextItemNumber(c)), null, ts);
            c.getAsJsonArray("items").add(item);
            rc.owner = "claimItem:" + str(item, "id");
        }
        return n;
    }

    private static JsonObject formFromReceipt(Store s, Store.Receipt rc, int itemNumber) {
        JsonObject m = rc.meta;
        JsonObject cur = null;
        for (JsonElement e : s.arr("currencies"))
            if (e.getAsJsonObject().get("currencyCode").getAsString().equalsIgnoreCase(String.valueOf(str(m, "acrCurrency")))) cur = e.getAsJsonObject();
        String curId = cur != null ? str(cur, "id") : str(s.company().getAsJsonObject("currencyByDefaultCurrency"), "id");
        Long date = lng(m, "selectedDate") != null ? lng(m, "selectedDate") : lng(m, "acrDate") != null ? lng(m, "acrDate") : rc.lastModified;
        Long cat = lng(m, "acrCategory") != null ? lng(m, "acrCategory") : lng(s.arr("categories").get(0).getAsJsonObject(), "id");
        String description = firstNonNull(str(m, "selectedDescription"), str(m, "acrDescription"), str(m, "receiptDescription"), rc.fileName);
        Double amount = dbl(m, "selectedAmount") != null ? dbl(m, "selectedAmount") : dbl(m, "acrAmount");
        return obj("CategoryId", cat, "expenseDate", date, "amount", amount == null ? 0.0 : amount, "currencyId", curId,
                "fxRate", s.fxRate(curId, date), "countryId", lng(s.company().getAsJsonObject("country"), "id"),
                "description", description, "itemNumber", itemNumber, "source", "RECEIPT");
    }

    private static String firstNonNull(String... values) {
        for (String v : values) if (v != null && !v.isBlank()) return v;
        return null;
    }

    /** A repository receipt whose read amount matches a card transaction within three days. */
    static Store.Receipt matchReceipt(StubServer.Req r, double amount, Long date) {
        for (Store.Receipt rc : r.store.receiptsOf("user:" + r.userId())) {
            Double a = dbl(rc.meta, "selectedAmount") != null ? dbl(rc.meta, "selectedAmount") : dbl(rc.meta, "acrAmount");
            Long d = lng(rc.meta, "selectedDate") != null ? lng(rc.meta, "selectedDate") : lng(rc.meta, "acrDate");
            if (a != null && Math.abs(a - amount) < 0.005 && (d == null || date == null || Math.abs(d - date) <= 3 * 86400000L)) return rc;
        }
        return null;
    }

    // ---- save-in-progress drafts --------------------------------------------------------------

    private static Store.Receipt ownReceipt(StubServer.Req r) {
        Store.Receipt rc = r.store.receipts.get(r.group(1));
        return rc != null && rc.userId == r.userId() ? rc : null;
    }

    private static Object draft(StubServer.Req r) {
        if (ownReceipt(r) == null) return Store.error("AT-1000:Key not found.");
        JsonObject d = r.store.drafts.get(r.group(1));
        return obj("result", "OK", "resultList", d == null ? new JsonArray() : Store.array(List.of(r.store.renderItem(d))));
    }

    private static Object conflicts(StubServer.Req r) {
        JsonObject d = r.store.drafts.get(r.group(1));
        JsonArray list = new JsonArray();
        if (d != null) {
            Store s = r.store;
            JsonObject f = r.obj(), target = s.formToItem(f, null, 0);
            String pattern = str(s.company(), "datePattern");
            conflict(list, "Category", name(d, "category"), name(target, "category"));
            conflict(list, "Expense Date", reformat(str(d, "expenseDate"), pattern), reformat(str(target, "expenseDate"), pattern));
            conflict(list, "Amount", str(d, "amount"), dbl(f, "amount") == null ? null : str(target, "amount"));
            conflict(list, "Currency", code(d), f.has("currencyId") ? code(target) : null);
            conflict(list, "Description", str(d, "description"), str(target, "description"));
            conflict(list, "Vendor", name(d, "vendor"), name(target, "vendor"));
            conflict(list, "Client", name(d, "clientByClient"), name(target, "clientByClient"));
        }
        return obj("result", "OK", "errors", new JsonArray(), "list", list);
    }

    private static String name(JsonObject o, String key) { return o.has(key) ? str(o.getAsJsonObject(key), "name") : null; }
    private static String code(JsonObject o) { return o.has("currency") ? str(o.getAsJsonObject("currency"), "currencyCode") : null; }

    private static String reformat(String modelDate, String pattern) {
        try {
            java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("MMM dd, yyyy HH:mm:ss", java.util.Locale.US);
            in.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return modelDate == null ? null : Store.format(pattern, in.parse(modelDate).getTime());
        } catch (Exception e) {
            return modelDate;
        }
    }

    private static void conflict(JsonArray list, String field, String draft, String target) {
        if (Objects.equals(draft, target) || (draft == null || draft.isEmpty()) && (target == null || target.isEmpty())) return;
        list.add(obj("fieldName", field, "draftValue", draft, "targetValue", target));
    }

    private static Object saveDraft(StubServer.Req r) {
        Store.Receipt rc = ownReceipt(r);
        if (rc == null) return Store.error("AT-1000:Key not found.");
        JsonObject f = r.obj(), old = r.store.drafts.get(rc.guid);
        Long dm = lng(f, "dateModified");
        if (old != null && dm != null && dm != 0 && !dm.equals(lng(old, "dateModified")))
            return Store.error("The receipt details have been changed elsewhere. Please reopen the receipt.");
        long ts = r.store.ts();
        JsonObject item = r.store.formToItem(f, old, ts);
        r.store.drafts.put(rc.guid, item);
        if (f.has("corporateCardSIP")) rc.meta.addProperty("paymentMethod", bool(f, "corporateCardSIP") ? "CREDIT_CARD" : "CASH");
        rc.lastModified = ts;
        JsonObject form = f.deepCopy();
        form.addProperty("id", lng(item, "id"));
        form.addProperty("dateModified", ts);
        JsonObject out = Store.ok("Saved");
        out.addProperty("id", lng(item, "id"));
        out.addProperty("dateModified", ts);
        out.add("claimItemEditForm", form);
        return out;
    }
}
