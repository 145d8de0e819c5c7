/*
 * Stand-in for the web service's claim endpoints: lists by role and status, claim and item fetch,
 * save with items, attendees, splits and imports, delete, submit, unsubmit, history, approvals,
 * the dashboard figures, company properties and the credit-card transactions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.error;
import static stubserver.Store.lng;
import static stubserver.Store.obj;
import static stubserver.Store.str;

class ClaimsApi {

    static void routes() {
        StubServer.add("GET", "mobile/getclaimandclaimitems/(\\d+)", true, ClaimsApi::list);
        StubServer.add("GET", "mobile/getclaimandclaimitems", true, r -> {
            JsonArray all = new JsonArray();
            for (JsonObject c : r.store.claims.values()) if (r.store.canSee(c, r.userId())) all.add(r.store.renderClaim(c));
            return all;
        });
        StubServer.add("GET", "mobile/claim/(\\d+)/(\\w+)", true, ClaimsApi::claim);
        StubServer.add("GET", "mobile/claimitem/(\\d+)", true, ClaimsApi::claimItem);
        StubServer.add("POST", "mobile/saveclaimandclaimitem", true, r -> save(r, r.obj().getAsJsonObject("claimHeaderForm"),
                r.obj().has("claimItemForms") && r.obj().get("claimItemForms").isJsonArray() ? r.obj().getAsJsonArray("claimItemForms") : new JsonArray()));
        StubServer.add("POST", "claimant/claim/saveClaimHeader", true, r -> save(r, r.obj(), new JsonArray()));
        StubServer.add("POST", "mobile/claim/delete", true, ClaimsApi::delete);
        StubServer.add("POST", "claimant/claim/submit", true, ClaimsApi::submit);
        StubServer.add("POST", "mobile/unsubmit/(\\d+)", true, ClaimsApi::unsubmit);
        StubServer.add("GET", "mobile/claim-history-list", true, ClaimsApi::history);
        StubServer.add("GET", "mobile/claim-history-list/items/(\\d+)", true, ClaimsApi::historyItems);
        StubServer.add("POST", "approver/approveClaims", true, r -> decide(r, "approve"));
        StubServer.add("POST", "approver/rejectClaims", true, r -> decide(r, "reject"));
        StubServer.add("POST", "approver/rejectClaimItems", true, r -> decide(r, "rejectItems"));
        StubServer.add("GET", "mobile/get-dashboard-data/(\\d+)", true, ClaimsApi::dashboard);
        StubServer.add("GET", "mobile/getcompanyproperties/(\\d+)", true, r -> r.store.ownerCompany(r.store.claims.get(r.id(1))));
        StubServer.add("GET", "mobile-cc/list", true, ClaimsApi::ccList);
        StubServer.add("GET", "mobile-cc/get-cc-item/(\\d+)", true, ClaimsApi::ccItem);
        StubServer.add("POST", "mobile-cc/save", true, ClaimsApi::ccSave);
        StubServer.add("POST", "mobile-cc/delete/(\\d+)", true, ClaimsApi::ccDelete);
        StubServer.add("POST", "mobile-cc/import-to-claim", true, ClaimsApi::ccImport);
    }

    private static List<Integer> statuses(StubServer.Req r) {
        List<Integer> list = new ArrayList<>();
        for (String s : r.query.getOrDefault("statuses", "1,2,3,4,5,6,7,8").split(",")) if (!s.isBlank()) list.add(Integer.parseInt(s.trim()));
        return list;
    }

    /** Role 1: the user's own claims; role 2: claims waiting for the user's approval. */
    private static Object list(StubServer.Req r) {
        List<Integer> statuses = statuses(r);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : r.store.claims.values()) {
            boolean mine = r.id(1) == 2 ? Long.valueOf(r.userId()).equals(r.store.currentApprover(c)) : lng(c, "owner") == r.userId();
            if (mine && statuses.contains(c.get("status").getAsInt())) found.add(c);
        }
        found.sort(Comparator.comparingLong((JsonObject c) -> lng(c, "created")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : found) out.add(r.store.renderClaim(c));
        return obj("result", "OK", "resultList", out);
    }

    private static Object claim(StubServer.Req r) {
        JsonObject c = r.store.claims.get(r.id(1));
        if (c == null || !r.store.canSee(c, r.userId())) return error("EX-CL-1002: The claim could not be found");
        return r.store.renderClaim(c);
    }

    private static Object claimItem(StubServer.Req r) {
        JsonObject c = r.store.claimOfItem(r.id(1));
        if (c == null || !r.store.canSee(c, r.userId())) return error("EX-CL-1003: The claim item could not be found");
        return r.store.renderItem(Store.item(c, r.id(1)));
    }

    // ---- save ---------------------------------------------------------------------------------

    static Object save(StubServer.Req r, JsonObject h, JsonArray forms) {
        Store s = r.store;
        long ts = s.ts();
        Long id = lng(h, "id");
        JsonObject c;
        if (id != null && id > 0) {
            c = s.claims.get(id);
            if (c == null || lng(c, "owner") != r.userId()) return error("EX-CL-1002: The claim could not be found");
            if (!Store.editable(c)) return error("EX-CL-1068: Claim has already been submitted");
            Long dm = lng(h, "dateModified");
            if (dm != null && dm != 0 && !dm.equals(lng(c, "modified")))
                return error("CL-1001: The claim has been changed elsewhere. Please refresh it and try again.");
        } else {
            c = obj("id", s.nextId(), "owner", r.userId(), "status", 1, "created", ts, "approverIdx", 0,
                    "approverIds", r.user.get("approverIds"), "costCenterId", r.user.get("costCenterId"),
                    "accountsClerkId", r.user.get("accountsClerkId"), "items", new JsonArray());
        }
        long claimId = c.get("id").getAsLong();
        for (String k : new String[]{"name", "description", "startMileageUnits", "endMileageUnits", "fuelCost", "vehicleId"})
            if (h.has(k)) Store.put(c, k, str(h, k));
        for (String k : new String[]{"costCenterId", "accountsClerkId"}) if (lng(h, k) != null) c.addProperty(k, lng(h, k));
        if (h.has("multiApproverIds") && h.get("multiApproverIds").isJsonArray() && h.getAsJsonArray("multiApproverIds").size() > 0)
            c.add("approverIds", h.getAsJsonArray("multiApproverIds"));
        else if (lng(h, "approverId") != null) c.add("approverIds", Store.array(List.of(lng(h, "approverId"))));
        s.claims.put(claimId, c);

        JsonArray items = c.getAsJsonArray("items"), dateModels = new JsonArray();
        JsonObject lastForm = null;
        for (JsonElement e : forms) {
            JsonObject f = e.getAsJsonObject();
            Long fid = lng(f, "id");
            JsonObject old = fid != null ? Store.item(c, fid) : null;
            if (bool(f, "deleted")) {
                if (old != null) {
                    items.remove(old);
                    for (Store.Receipt rc : s.receiptsOf("claimItem:" + fid)) rc.owner = "user:" + r.userId();
                }
                dateModels.add(obj("id", fid, "mobileId", lng(f, "mobileId"), "dateModified", ts, "deleted", true));
                continue;
            }
            if (lng(f, "itemNumber") == null && old == null) f.addProperty("itemNumber", nextItemNumber(c));
            JsonObject item = s.formToItem(f, old, ts);
            if (old != null) items.set(indexOf(items, old), item); else items.add(item);
            JsonArray moved = ReceiptsApi.applyMoves(r, f.getAsJsonArray("receipts"), "claimItem:" + str(item, "id"));
            dateModels.add(obj("id", lng(item, "id"), "mobileId", lng(f, "mobileId"), "dateModified", ts, "deleted", false,
                    "receipts", moved, "outOfPolicyDescription", str(item, "outOfPolicyDescription")));
            lastForm = f.deepCopy();
            lastForm.addProperty("id", lng(item, "id"));
            lastForm.addProperty("claimId", claimId);
            lastForm.addProperty("dateModified", ts);
        }
        JsonArray headerReceipts = ReceiptsApi.applyMoves(r, h.getAsJsonArray("receipts"), "claim:" + claimId);
        boolean noneFound = false;
        JsonObject imports = h.has("importItemToClaimForm") && h.get("importItemToClaimForm").isJsonObject() ? h.getAsJsonObject("importItemToClaimForm") : null;
        if (imports != null && imports.has("creditCardItemIds")) importCc(r, c, ids(imports.getAsJsonArray("creditCardItemIds")), ts);
        if (imports != null && imports.has("receiptGuids")) ReceiptsApi.attachToClaim(r, c, imports.getAsJsonArray("receiptGuids"), ts);
        if (bool(h, "importAllCCItems")) {
            List<Long> mine = new ArrayList<>();
            for (JsonObject cc : s.ccItems.values()) if (lng(cc, "owner") == r.userId()) mine.add(lng(cc, "id"));
            noneFound = mine.isEmpty();
            importCc(r, c, mine, ts);
        }
        s.touch(c, ts);
        JsonObject out = Store.ok("The claim has been saved");
        // Deletions are told in a second OK message, which the app shows in place of the first.
        int deleted = 0;
        for (JsonElement e : dateModels) if (bool(e.getAsJsonObject(), "deleted")) deleted++;
        if (deleted > 0) out.getAsJsonObject("messages").getAsJsonArray("OK").add(deleted == 1 ? "The claim item has been deleted" : deleted + " claim items have been deleted");
        Store.put(out, "id", claimId);
        Store.put(out, "mobileId", lng(h, "mobileId"));
        Store.put(out, "dateModified", ts);
        out.add("dateModels", dateModels);
        out.add("receipts", headerReceipts);
        out.add("claim", s.renderClaim(c));
        out.addProperty("importAllCcButNoneFound", noneFound);
        Store.put(out, "claimItemEditForm", lastForm);
        return out;
    }

    static int nextItemNumber(JsonObject c) {
        int max = 0;
        for (JsonElement e : c.getAsJsonArray("items")) {
            Long n = lng(e.getAsJsonObject(), "itemNumber");
            if (n != null) max = Math.max(max, n.intValue());
        }
        return max + 1;
    }

    private static int indexOf(JsonArray a, JsonObject o) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) == o) return i;
        return -1;
    }

    private static List<Long> ids(JsonArray a) {
        List<Long> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) list.add(e.getAsLong());
        return list;
    }

    private static Object delete(StubServer.Req r) {
        List<String> warn = new ArrayList<>();
        for (Long id : ids(r.obj().getAsJsonArray("idList"))) {
            JsonObject c = r.store.claims.get(id);
            if (c == null || lng(c, "owner") != r.userId() || !Store.editable(c)) { warn.add(String.valueOf(id)); continue; }
            for (JsonElement e : c.getAsJsonArray("items"))
                for (Store.Receipt rc : r.store.receiptsOf("claimItem:" + str(e.getAsJsonObject(), "id"))) rc.owner = "user:" + r.userId();
            for (Store.Receipt rc : r.store.receiptsOf("claim:" + id)) rc.owner = "user:" + r.userId();
            r.store.claims.remove(id);
        }
        JsonObject out = obj("result", "OK", "resultList", new JsonArray());
        if (!warn.isEmpty()) {
            warn.add(0, "Some claims could not be deleted because they have been submitted or no longer exist");
            out.add("messages", obj("WARN", Store.array(warn)));
        } else out.add("messages", Store.messages("OK", "Deleted"));
        return out;
    }

    // ---- submit and approval ------------------------------------------------------------------

    private static Object submit(StubServer.Req r) {
        Store s = r.store;
        JsonObject f = r.obj();
        JsonObject c = lng(f, "id") == null ? null : s.claims.get(lng(f, "id"));
        if (c == null || lng(c, "owner") != r.userId()) return error("EX-CL-1002: The claim could not be found");
        if (!Store.editable(c)) return error("EX-CL-1068: Claim has already been submitted");
        Long dm = lng(f, "dateModified");
        if (dm != null && dm != 0 && !dm.equals(lng(c, "modified")))
            return error("EX-CL-1044: The claim has been changed since it was loaded. Please refresh it and try again.");
        JsonArray items = c.getAsJsonArray("items");
        if (items.size() == 0) return error("EX-CL-1010: A claim needs at least one item before it can be submitted");
        boolean cc = false, cash = false;
        for (JsonElement e : items) if ("CC".equals(str(e.getAsJsonObject(), "source"))) cc = true; else cash = true;
        if (cc && cash && bool(s.company(), "restrictClaimToPaymentType"))
            return error("EX-CL-1070: A claim cannot mix card and cash items");
        long ts = s.ts();
        appendNote(c, r.user, str(f, "notes"));
        for (String k : new String[]{"isMileageClaim", "usedCompanyVehicle", "usedPrivateVehicle"}) if (f.has(k)) c.add(k, f.get(k));
        c.addProperty("submitted", ts);
        c.addProperty("approverIdx", 0);
        Long approver = s.currentApprover(c);
        c.addProperty("status", approver == null ? 3 : 2);
        if (approver == null) c.addProperty("approved", ts);
        else s.addMessage(approver, r.userId(), str(r.user, "name") + " submitted claim '" + str(c, "name") + "' for your approval.", 2, c);
        s.touch(c, ts);
        JsonObject out = Store.ok("Claim CL" + lng(c, "id") + " has been submitted");
        out.addProperty("id", lng(c, "id"));
        out.addProperty("dateModified", ts);
        return out;
    }

    private static Object unsubmit(StubServer.Req r) {
        JsonObject c = r.store.claims.get(r.id(1));
        if (c == null || lng(c, "owner") != r.userId()) return obj("result", "ERROR", "errors", Store.array(List.of("The claim could not be found")));
        if (c.get("status").getAsInt() != 2 || c.get("approverIdx").getAsInt() > 0)
            return obj("result", "ERROR", "errors", Store.array(List.of("Only a claim that no one has approved yet can be unsubmitted")));
        c.addProperty("status", 1);
        c.remove("submitted");
        r.store.touch(c, r.store.ts());
        return obj("result", "OK", "errors", new JsonArray());
    }

    private static void appendNote(JsonObject c, JsonObject author, String note) {
        if (note == null || note.isBlank()) return;
        String entry = str(author, "name") + ": " + note.trim().replace("^", " ");
        String old = str(c, "notes");
        c.addProperty("notes", old == null || old.isEmpty() ? entry : old + "^" + entry);
    }

    /** Approves, rejects, or rejects some items of, the claims in an ApproverForm. */
    private static Object decide(StubServer.Req r, String action) {
        Store s = r.store;
        JsonObject form = r.obj();
        JsonArray models = form.has("approverModels") ? form.getAsJsonArray("approverModels") : new JsonArray();
        for (JsonElement e : models) {
            JsonObject m = e.getAsJsonObject();
            JsonObject c = lng(m, "id") == null ? null : s.claims.get(lng(m, "id"));
            if (c == null) return error("EX-CL-1002: The claim could not be found");
            if (!Long.valueOf(r.userId()).equals(s.currentApprover(c)) || !Arrays.asList(2, 7).contains(c.get("status").getAsInt()))
                return error("EX-CL-1068: Claim CL" + lng(c, "id") + " is no longer waiting for your approval");
            Long dm = lng(m, "dateModified");
            if (dm != null && dm != 0 && !dm.equals(lng(c, "modified")))
                return error("EX-CL-1044: Claim CL" + lng(c, "id") + " has been changed. Please refresh and try again.");
        }
        String notes = str(form, "notes");
        int count = 0;
        for (JsonElement e : models) {
            JsonObject m = e.getAsJsonObject();
            JsonObject c = s.claims.get(lng(m, "id"));
            long ts = s.ts();
            long owner = lng(c, "owner");
            String who = str(r.user, "name"), name = str(c, "name");
            appendNote(c, r.user, notes);
            if (action.equals("rejectItems") && m.has("claimItemIds") && rejectItems(s, c, ids(m.getAsJsonArray("claimItemIds")), notes, r.user, ts)) {
                s.addMessage(owner, r.userId(), who + " rejected some items of claim '" + name + "'.", 5, c);
            } else if (action.equals("approve")) {
                List<Long> chain = s.approverIds(c);
                int next = c.get("approverIdx").getAsInt() + 1;
                if (next < chain.size() && bool(s.company(), "multiApproverEnabled")) {
                    c.addProperty("approverIdx", next);
                    c.addProperty("status", 7);
                    s.addMessage(owner, r.userId(), who + " approved claim '" + name + "'; it now goes to the next approver.", 7, c);
                    s.addMessage(chain.get(next), owner, str(s.user(owner), "name") + " has claim '" + name + "' waiting for your approval.", 2, c);
                } else {
                    c.addProperty("status", 3);
                    c.addProperty("approved", ts);
                    s.addMessage(owner, r.userId(), who + " approved claim '" + name + "'.", 3, c);
                }
            } else {
                c.addProperty("status", 5);
                c.addProperty("rejected", ts);
                c.addProperty("approverIdx", 0);
                s.addMessage(owner, r.userId(), who + " rejected claim '" + name + "'.", 5, c);
            }
            s.touch(c, ts);
            count++;
        }
        String verb = action.equals("approve") ? "approved" : "rejected";
        return Store.ok(count + (count == 1 ? " claim " : " claims ") + verb);
    }

    /** Moves the rejected items into a new rejected claim for the claimant; false when every item is rejected. */
    private static boolean rejectItems(Store s, JsonObject c, List<Long> itemIds, String notes, JsonObject approver, long ts) {
        JsonArray keep = new JsonArray(), rejected = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items"))
            (itemIds.contains(lng(e.getAsJsonObject(), "id")) ? rejected : keep).add(e);
        if (rejected.size() == 0 || keep.size() == 0) return false;
        c.add("items", keep);
        JsonObject n = c.deepCopy();
        long id = s.nextId();
        n.addProperty("id", id);
        n.addProperty("name", str(c, "name") + " (rejected items)");
        n.addProperty("status", 5);
        n.addProperty("rejected", ts);
        n.addProperty("approverIdx", 0);
        n.addProperty("created", ts);
        n.addProperty("modified", ts);
        n.remove("notes");
        appendNote(n, approver, notes);
        n.add("items", rejected);
        s.claims.put(id, n);
        return true;
    }

    // ---- history and dashboard ----------------------------------------------------------------

    private static Object history(StubServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : r.store.claims.values()) {
            if (lng(c, "owner") != r.userId() || Store.editable(c)) continue;
            list.add(obj("id", lng(c, "id"), "name", str(c, "name"), "claimNumber", "CL" + lng(c, "id"), "dateCreated", lng(c, "created"),
                    "description", str(c, "description"), "expenseTotal", Store.money(Store.claimTotal(c)), "notes", str(c, "notes"),
                    "status", c.get("status").getAsInt()));
        }
        return obj("result", "OK", "errors", new JsonArray(), "list", list);
    }

    private static Object historyItems(StubServer.Req r) {
        JsonObject c = r.store.claims.get(r.id(1));
        if (c == null || !r.store.canSee(c, r.userId())) return obj("result", "ERROR", "errors", Store.array(List.of("The claim could not be found")));
        JsonArray list = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            list.add(historyRow(e.getAsJsonObject(), null));
            for (JsonElement sp : e.getAsJsonObject().getAsJsonArray("splitItems"))
                list.add(historyRow(sp.getAsJsonObject(), lng(sp.getAsJsonObject(), "splitItemNumber")));
        }
        return obj("result", "OK", "errors", new JsonArray(), "list", list);
    }

    private static JsonObject historyRow(JsonObject i, Long split) {
        Long date = null;
        try { date = new java.text.SimpleDateFormat("MMM dd, yyyy HH:mm:ss", java.util.Locale.US) {{ setTimeZone(java.util.TimeZone.getTimeZone("UTC")); }}
                .parse(str(i, "expenseDate")).getTime(); } catch (Exception ignored) { }
        return obj("id", lng(i, "id"), "amount", dbl(i, "amount"), "description", str(i, "description"),
                "categoryId", i.has("category") ? lng(i.getAsJsonObject("category"), "id") : null,
                "currencyId", i.has("currency") ? lng(i.getAsJsonObject("currency"), "id") : null,
                "expenseDate", date, "expenseDateString", str(i, "expenseDate"), "itemNumber", lng(i, "itemNumber"), "splitItemNumber", split);
    }

    private static Object dashboard(StubServer.Req r) {
        Store s = r.store;
        String version = r.in().getFirst("mobile-version");
        // A blocked version still gets the figures: the app builds its panels from them either way.
        boolean blocked = version != null && compareVersions(version, str(s.data, "minMobileVersion")) < 0;
        String[] groups = {"Open", "Submitted", "Rejected", "Approved", "PartiallyApproved"};
        double[] totals = new double[5], ccTotals = new double[5];
        int[] counts = new int[5], ccCounts = new int[5];
        double unpaid = 0, ccUnpaid = 0;
        int approvals = 0;
        JsonObject recent = null;
        for (JsonObject c : s.claims.values()) {
            int st = c.get("status").getAsInt();
            if (Long.valueOf(r.userId()).equals(s.currentApprover(c)) && (st == 2 || st == 7)) approvals++;
            if (lng(c, "owner") != r.userId()) continue;
            int g = st == 1 ? 0 : st == 2 ? 1 : st == 5 || st == 6 ? 2 : st == 3 || st == 4 ? 3 : st == 7 ? 4 : -1;
            if (g < 0) continue;
            double total = 0, cc = 0;
            for (JsonElement e : c.getAsJsonArray("items")) {
                double v = Store.baseAmount(e.getAsJsonObject());
                total += v;
                if ("CC".equals(str(e.getAsJsonObject(), "source"))) cc += v;
            }
            totals[g] += total - cc;
            counts[g]++;
            if (cc > 0) { ccTotals[g] += cc; ccCounts[g]++; }
            if (st == 2 || st == 3 || st == 7) { unpaid += total - cc; ccUnpaid += cc; }
            if (Store.editable(c) && (recent == null || lng(c, "modified") > lng(recent, "modified"))) recent = c;
        }
        JsonObject d = obj("result", "OK", "errors", new JsonArray());
        for (int g = 0; g < 5; g++) {
            String total = g == 4 ? "partiallyApprovedClaimTotal" : groups[g].toLowerCase().charAt(0) + groups[g].substring(1) + "ClaimsTotal";
            Store.put(d, total, round(totals[g]));
            Store.put(d, total + "CC", round(ccTotals[g]));
            Store.put(d, "numberOf" + groups[g] + "Claims", counts[g]);
            Store.put(d, "numberOf" + groups[g] + "ClaimsCC", ccCounts[g]);
        }
        Store.put(d, "totalUnpaidClaims", round(unpaid));
        Store.put(d, "totalUnpaidClaimsCC", round(ccUnpaid));
        long lastRead = r.pairing == null ? 0 : lng(r.pairing, "lastReadDate");
        int unread = 0;
        for (JsonObject m : s.messages) if (lng(m, "userId") == r.userId() && lng(m, "created") > lastRead) unread++;
        int cc = 0;
        for (JsonObject i : s.ccItems.values()) if (lng(i, "owner") == r.userId()) cc++;
        Store.put(d, "numberOfNotifications", unread);
        Store.put(d, "numberOfReceipts", s.receiptsOf("user:" + r.userId()).size());
        Store.put(d, "numberOfApprovals", approvals);
        Store.put(d, "numberOfCCTransactions", cc);
        Store.put(d, "recentClaimId", recent == null ? null : lng(recent, "id"));
        Store.put(d, "snsEndpointEnabled", r.pairing != null && str(r.pairing, "platformToken") != null);
        if (blocked) {
            Store.put(d, "result", "ERROR");
            Store.put(d, "errorCode", "MOBILE_VERSION_BLOCKED");
            d.add("errors", Store.array(List.of("This version of the app is no longer supported. Please update it.")));
        }
        return d;
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ---- credit-card transactions -------------------------------------------------------------

    private static JsonObject ownCc(StubServer.Req r, Long id) {
        JsonObject cc = id == null ? null : r.store.ccItems.get(id);
        return cc != null && lng(cc, "owner") == r.userId() ? cc : null;
    }

    private static Object ccList(StubServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject cc : r.store.ccItems.values()) {
            if (lng(cc, "owner") != r.userId()) continue;
            list.add(obj("id", lng(cc, "id"), "expenseCurrencyId", lng(cc, "currencyId"), "categoryId", lng(cc, "categoryId"),
                    "expenseDate", lng(cc, "expenseDate"), "amount", dbl(cc, "amount"), "description", str(cc, "description"),
                    "hasAttachment", !r.store.receiptsOf("claimItem:" + lng(cc, "claimItemId")).isEmpty()));
        }
        return obj("result", "OK", "errors", new JsonArray(), "list", list);
    }

    private static Object ccItem(StubServer.Req r) {
        JsonObject cc = ownCc(r, r.id(1));
        if (cc == null) { r.status = 404; return error("The card transaction could not be found"); }
        JsonObject dto = cc.deepCopy();
        dto.remove("owner");
        double amount = dbl(cc, "amount");
        dto.addProperty("baseAmount", Math.round(Store.baseAmount(cc) * 100) / 100.0);
        JsonObject vat = r.store.find("vatRates", lng(cc, "vatRateId"));
        if (vat != null && !cc.has("vatRate")) dto.add("vatRate", vat.get("rate"));
        if (!cc.has("source")) dto.addProperty("source", "CC");
        JsonArray attached = new JsonArray();
        for (Store.Receipt rc : r.store.receiptsOf("claimItem:" + lng(cc, "claimItemId"))) attached.add(matching(r, rc));
        dto.add("attachedReceipts", attached);
        dto.addProperty("hasAttachment", attached.size() > 0);
        Store.Receipt match = ReceiptsApi.matchReceipt(r, amount, lng(cc, "expenseDate"));
        if (match != null && attached.size() == 0) dto.add("matchedReceipt", matching(r, match));
        return dto;
    }

    private static JsonObject matching(StubServer.Req r, Store.Receipt rc) {
        String url = r.base() + "/stub-files/" + rc.key + "/";
        return obj("thumbnailURL", url + "small", "fullURL", url + "large", "fileName", rc.fileName,
                "paymentMethod", str(rc.meta, "paymentMethod"), "guid", rc.guid);
    }

    private static Object ccSave(StubServer.Req r) {
        JsonObject f = r.obj();
        JsonObject cc = ownCc(r, lng(f, "creditCardItemId"));
        if (cc == null) return obj("result", "ERROR", "errors", Store.array(List.of("The card transaction could not be found")));
        Store.put(cc, "categoryId", lng(f, "CategoryId") != null ? lng(f, "CategoryId") : lng(f, "categoryId"));
        for (String k : new String[]{"currencyId", "countryId", "vatRateId", "clientId", "subClientId", "vendorId", "subVendorId"})
            if (f.has(k)) Store.put(cc, k, lng(f, k));
        for (String k : new String[]{"amount", "fxRate", "vatRate", "vatAmount"}) if (dbl(f, k) != null) Store.put(cc, k, dbl(f, k));
        for (String k : new String[]{"description", "ccAdditionalDescription", "freeText", "travelFrom", "travelTo", "receiptAvailable"})
            if (f.has(k)) Store.put(cc, k, str(f, k));
        if (lng(f, "expenseDate") != null) cc.addProperty("expenseDate", lng(f, "expenseDate"));
        if (lng(f, "noOfSpentUnits") != null) cc.addProperty("numberofSpentUnits", lng(f, "noOfSpentUnits"));
        JsonArray attendees = new JsonArray();
        if (f.has("attendees") && f.get("attendees").isJsonArray())
            for (JsonElement e : f.getAsJsonArray("attendees")) {
                JsonObject a = e.getAsJsonObject();
                if (bool(a, "deleted")) continue;
                Long aid = lng(a, "id");
                attendees.add(obj("id", aid != null && aid > 0 ? aid : r.store.nextId(), "name", str(a, "name"), "jobTitle", str(a, "jobTitle"), "notes", str(a, "notes")));
            }
        cc.add("attendeeList", attendees);
        if (f.has("splitItemList") && f.get("splitItemList").isJsonArray()) {
            JsonArray splits = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("splitItemList")) {
                JsonObject sp = e.getAsJsonObject().deepCopy();
                if (bool(sp, "deleted")) continue;
                if (lng(sp, "id") == null || lng(sp, "id") <= 0) sp.addProperty("id", r.store.nextId());
                splits.add(sp);
            }
            cc.add("splitItemList", splits);
        }
        ReceiptsApi.applyMoves(r, f.getAsJsonArray("receipts"), "claimItem:" + lng(cc, "claimItemId"));
        cc.addProperty("dateModified", r.store.ts());
        return obj("result", "OK", "errors", new JsonArray(), "claimItemId", lng(cc, "claimItemId"));
    }

    private static Object ccDelete(StubServer.Req r) {
        JsonObject cc = ownCc(r, r.id(1));
        if (cc == null) return obj("result", "ERROR", "errors", Store.array(List.of("The card transaction could not be found")));
        if (!bool(r.user, "deleteCcItemEnabled")) return obj("result", "ERROR", "errors", Store.array(List.of("You may not delete card transactions")));
        r.store.ccItems.remove(lng(cc, "id"));
        for (Store.Receipt rc : r.store.receiptsOf("claimItem:" + lng(cc, "claimItemId"))) rc.owner = "user:" + r.userId();
        return obj("result", "OK", "errors", new JsonArray());
    }

    private static Object ccImport(StubServer.Req r) {
        JsonObject f = r.obj();
        JsonObject c = lng(f, "claimId") == null ? null : r.store.claims.get(lng(f, "claimId"));
        if (c == null || lng(c, "owner") != r.userId() || !Store.editable(c))
            return obj("result", "ERROR", "errors", Store.array(List.of("The claim cannot take card transactions")));
        long ts = r.store.ts();
        importCc(r, c, ids(f.getAsJsonArray("creditCardItemIds")), ts);
        r.store.touch(c, ts);
        return obj("result", "OK", "errors", new JsonArray());
    }

    /** Turns the user's card transactions into items of claim c; their receipts stay with the item id. */
    static void importCc(StubServer.Req r, JsonObject c, List<Long> ids, long ts) {
        for (Long id : ids) {
            JsonObject cc = ownCc(r, id);
            if (cc == null) continue;
            JsonObject form = cc.deepCopy();
            form.addProperty("id", lng(cc, "claimItemId"));
            form.addProperty("CategoryId", lng(cc, "categoryId"));
            form.addProperty("source", "CC");
            form.addProperty("itemNumber", nextItemNumber(c));
            if (cc.has("numberofSpentUnits")) form.add("noOfSpentUnits", cc.get("numberofSpentUnits"));
            if (cc.has("attendeeList")) form.add("attendees", cc.get("attendeeList"));
            c.getAsJsonArray("items").add(r.store.formToItem(form, null, ts));
            r.store.ccItems.remove(id);
        }
    }
}
