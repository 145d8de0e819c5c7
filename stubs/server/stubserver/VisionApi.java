/*
 * Stand-in for two outside services: the cloud OCR call images:annotate (the posted image is read
 * by the local tesseract program and answered as pages, blocks, paragraphs, words and symbols with
 * bounding boxes; logo detection finds none) and the customer's single sign-on token endpoint
 * (refresh token in, access token out as the whole body).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static stubserver.Store.obj;

class VisionApi {

    /** Handlers that run outside the store lock. */
    interface Unlocked extends StubServer.Handler { }

    static void routes() {
        StubServer.add("POST", "v1/images:annotate", false, (Unlocked) VisionApi::annotate);
        StubServer.add("POST", "adfs/oauth2/token", false, VisionApi::token);
    }

    private static Object token(StubServer.Req r) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String kv : r.text().split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        if ("refresh_token".equals(form.get("grant_type")))
            for (JsonElement e : r.store.arr("users")) {
                JsonObject u = e.getAsJsonObject();
                if (form.get("refresh_token") != null && form.get("refresh_token").equals(Store.str(u, "ssoRefreshToken"))) {
                    String access = Store.newToken();
                    r.store.accessTokens.put(access, u.get("id").getAsLong());
                    return access;
                }
            }
        // A failed grant returns the bare text invalid_grant, whereas an OAuth 2.0 token endpoint
        // replies with a JSON object whose error field holds that code; this stub never checks the
        // client id or any client credentials in the form.
        r.status = 400;
        return "invalid_grant";
    }

    private static Object annotate(StubServer.Req r) throws Exception {
        JsonArray responses = new JsonArray();
        // Every request gets tesseract's text whatever its features list asks for, whereas the
        // Vision API answers only the feature types requested; an image given by source URI
        // instead of content gets an empty response here rather than being fetched.
        for (JsonElement e : r.obj().getAsJsonArray("requests")) {
            String content = Store.str(e.getAsJsonObject().getAsJsonObject("image"), "content");
            responses.add(content == null ? new JsonObject() : read(Base64.getMimeDecoder().decode(content.replace('-', '+').replace('_', '/'))));
        }
        return obj("responses", responses);
    }

    private static JsonObject box(int left, int top, int width, int height) {
        JsonArray v = new JsonArray();
        int[][] corners = {{left, top}, {left + width, top}, {left + width, top + height}, {left, top + height}};
        for (int[] c : corners) v.add(obj("x", c[0], "y", c[1]));
        return obj("vertices", v);
    }

    /** Runs tesseract on the image and shapes its TSV output like a document text annotation. */
    private static JsonObject read(byte[] image) throws Exception {
        File file = File.createTempFile("stub-ocr", ".img");
        try {
            Files.write(file.toPath(), image);
            ProcessBuilder pb = new ProcessBuilder("tesseract", file.getPath(), "stdout", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: tesseract's OpenMP threads spin for minutes on a busy machine.
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            String tsv = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
            return annotation(tsv);
        } finally {
            file.delete();
        }
    }

    static JsonObject annotation(String tsv) {
        JsonObject page = null, block = null, paragraph = null;
        JsonArray blocks = new JsonArray(), textAnnotations = new JsonArray();
        List<JsonObject> lineWords = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        String lineKey = null;
        for (String line : tsv.split("\n")) {
            String[] c = line.split("\t", -1);
            if (c.length < 12 || !c[0].matches("\\d+")) continue;
            int level = Integer.parseInt(c[0]);
            int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]), width = Integer.parseInt(c[8]), height = Integer.parseInt(c[9]);
            if (level == 1) page = obj("width", width, "height", height, "blocks", blocks);
            else if (level == 2) blocks.add(block = obj("boundingBox", box(left, top, width, height), "blockType", "TEXT", "paragraphs", new JsonArray()));
            else if (level == 3 && block != null)
                block.getAsJsonArray("paragraphs").add(paragraph = obj("boundingBox", box(left, top, width, height), "words", new JsonArray()));
            else if (level == 5 && paragraph != null && !c[11].isBlank()) {
                String key = c[2] + "." + c[3] + "." + c[4];
                if (lineKey != null && !key.equals(lineKey)) endLine(lineWords, text);
                lineKey = key;
                String word = c[11].trim();
                JsonArray symbols = new JsonArray();
                int n = word.codePointCount(0, word.length()), i = 0;
                for (int off = 0; off < word.length(); i++) {
                    int cp = word.codePointAt(off);
                    symbols.add(obj("text", new String(Character.toChars(cp)), "boundingBox", box(left + width * i / n, top, Math.max(1, width / n), height)));
                    off += Character.charCount(cp);
                }
                JsonObject w = obj("boundingBox", box(left, top, width, height), "symbols", symbols,
                        "confidence", Math.max(0, Double.parseDouble(c[10])) / 100.0);
                paragraph.getAsJsonArray("words").add(w);
                lineWords.add(w);
                textAnnotations.add(obj("description", word, "boundingPoly", box(left, top, width, height)));
            }
        }
        endLine(lineWords, text);
        if (page == null || textAnnotations.size() == 0) return new JsonObject();
        JsonArray annotations = new JsonArray();
        // The locale is fixed at en here, whereas Vision reports the language it detected.
        annotations.add(obj("locale", "en", "description", text.toString()));
        annotations.addAll(textAnnotations);
        JsonArray pages = new JsonArray();
        pages.add(page);
        return obj("fullTextAnnotation", obj("text", text.toString(), "pages", pages), "textAnnotations", annotations);
    }

    /** Marks the breaks after the words of one line: spaces between them, a line break at the end. */
    private static void endLine(List<JsonObject> words, StringBuilder text) {
        for (int i = 0; i < words.size(); i++) {
            JsonArray symbols = words.get(i).getAsJsonArray("symbols");
            String type = i == words.size() - 1 ? "EOL_SURE_SPACE" : "SPACE";
            symbols.get(symbols.size() - 1).getAsJsonObject().add("property", obj("detectedBreak", obj("type", type)));
        }
        for (int i = 0; i < words.size(); i++) {
            for (JsonElement sym : words.get(i).getAsJsonArray("symbols")) text.append(sym.getAsJsonObject().get("text").getAsString());
            text.append(i == words.size() - 1 ? "\n" : " ");
        }
        words.clear();
    }
}
