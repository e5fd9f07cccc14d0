package stubs.server;

// STAND-IN for the remote identity-verification service (file-service, OCR, card and face
// liveness, mask check, face compare, face add/verify, postcode matching) that IdgApiClient and
// ServiceUtils call over HTTPS. That service cannot be had here; this is a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver, free port chosen at start) that the library reaches only
// through its own override: USE_DIFFERENT_SERVER with the URL_* extras (see addServerExtras), or
// SdkConfig.useDifferentServer with the ApiEndpoints fields for the library calls. Every answer is
// computed from the request and the uploaded pictures; there is no fixed person data.
//
// Answers: {"message":"IDG-00000000","object":{...},"statusCode":200,"challengeCode":"<query>"};
// errors: {"message":CODE,"errors":["why"],"statusCode":http} with no "object", so the client
// falls back to IdgApiClient.getErrorMessage / getCompareErrorMessage:
//   IDG-00000400 bad request (not JSON, a required field blank, not a picture, unknown path)
//   IDG-00000404 unknown hash (or no face added for that id in face/verify, or no table row
//                for the address in postcode/matching)
//   IDG-00000422 the picture is not the document type asked for (object: what was read from it as
//                the type it looks like, with expected_type_id)
//   IDG-00000500 the stand-in itself failed on the request
//
// PICTURE CONVENTIONS (what a test or the start makes at run time to get an answer). Measures
// are read from the decoded picture reduced to a 32x32 raster of mean colours (Picture.java);
// luma = 0.299 R + 0.587 G + 0.114 B; channel means are 0..255.
// - hash (addFile): SHA-256 hex of the uploaded file bytes. The same picture gives the same hash.
// - document type (ocr/id, ocr/id/front): the dominant colour, i.e. the channel whose mean beats
//   both others by >= 24: none (grey/neutral) = identity card (type -1, or no "type" in ocr/id),
//   red = passport (5), green = driver licence (6), blue = military card (7). When this differs
//   from the type the client asks for, the answer is IDG-00000422 (wrong document type).
// - OCR digits, name, gender, dates: from the bytes of the front picture's hash (id digit i =
//   hash byte i+1 mod 10; passport id = letter + 7 digits); issue date/place come from the back
//   picture when ocr/id gets img_back. The issue date is 1 to 9 years before this year and the
//   valid date 10 years after it, so no document has expired.
// - OCR places: rows of postcode-table.tsv chosen by colour: recent_location by mean red,
//   origin_location by mean green, issue_place by mean blue, birth_place by mean luma; row index
//   = (int)(mean / 16) mod rows (pick channel values near 16k+8 to stay off bucket edges).
// - OCR probabilities: 1 - |luma - 128| / 1000 (id_probs a little lower per digit).
// - OCR blur warnings: a picture whose 32x32 cells' luma has a standard deviation below 8 (flat,
//   no print to read, as one eraseColor) is blurred: the front gives "id_mo_nhoe", the back (the
//   front when there is none) "ngay_cap_mo_nhoe", either "anh_dau_vao_mo_nhoe". Stripes of two
//   greys, e.g. 0xFF707070 and 0xFFA0A0A0 in bands a tenth of the width, are sharp.
// - OCR warning "anh_dau_vao_mat_goc" (lost corner): a corner eighth of the picture is black
//   (luma < 24) while the picture is not dark (luma >= 48); tampering.is_legal "no" with
//   "id_ko_hop_le" when card liveness fails.
// - card liveness: "success" when the whole picture's mean luma is within [48, 240], else
//   "failure" (too dark, or glare as from a screen).
// - face liveness: "success" when the centre ninth (middle third both ways) has mean luma within
//   [48, 240], else "failure".
// - face mask: masked "yes" when the bottom third is >= 60 brighter (luma) than the top third (a
//   light mask over mouth and nose), else "no".
// - face compare / verify: similarity = 1 - mean |colour difference| / 255 over the two 32x32
//   rasters; prob = similarity * 100; msg "MATCH" when similarity >= 0.90, else "NOMATCH".
//   compare takes img_face with img_face2 (compareFaceWithImage) or img_front (compareFaces).
// - face add: needs customer_information with a stored ipfs hash; remembers it for face/verify
//   (looked up by id_type CARD_ID/PASSPORT_ID/DRIVER_LICENSE_ID/MILITARY_ID/POLICE_ID ->
//   card_id/passport_id/... equal to id_card) and answers the customer information with face_id
//   (first 16 hex of SHA-256 of ipfs) and face_count (faces added so far for that customer).
// - postcode matching: the table row whose province (and district) occur in "addr", compared
//   without accents and case; score 0.7 for the province, 1.0 with the district; no row -> 404.
// Examples, made with Bitmap.eraseColor or setPixels (Robolectric's legacy graphics do not render
// Canvas drawing; its JPEG keeps these colours close): 0xFF888888 identity card, live card and
// face; 0xFFC83838 passport; 0xFF38C838 driver licence; 0xFF3838C8 military card; 0xFF181818
// fails card and face liveness; 0xFF806050 with its bottom third 0xFFF8F8F8 is a masked face.
// Two pictures of one colour MATCH; 0xFF888888 against 0xFFC83838 is NOMATCH (about 71%).

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telviren.idg.sdk.utils.KeyIntentConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IdentityServer {
    public static final String OK = "IDG-00000000";
    public static final String BAD_REQUEST = "IDG-00000400";
    public static final String UNKNOWN_HASH = "IDG-00000404";
    public static final String WRONG_TYPE = "IDG-00000422";

    /** Extra key -> path, one per URL_* extra that the library reads. */
    private static final Map<String, String> PATHS = new LinkedHashMap<>();

    static {
        PATHS.put(KeyIntentConstants.URL_UPLOAD_IMAGE, "/file-service/v1/addFile");
        PATHS.put(KeyIntentConstants.URL_OCR, "/ai/v1/ocr/id");
        PATHS.put(KeyIntentConstants.URL_OCR_FRONT, "/ai/v1/ocr/id/front");
        PATHS.put(KeyIntentConstants.URL_LIVENESS_CARD, "/ai/v1/card/liveness");
        PATHS.put(KeyIntentConstants.URL_COMPARE, "/ai/v1/face/compare");
        PATHS.put(KeyIntentConstants.URL_LIVENESS, "/ai/v1/face/liveness");
        PATHS.put(KeyIntentConstants.URL_CHECK_MASKED_FACE, "/ai/v1/face/mask");
        PATHS.put(KeyIntentConstants.URL_ADD_FACE, "/face-service/face/add");
        PATHS.put(KeyIntentConstants.URL_VERIFY_FACE, "/face-service/face/verify");
        PATHS.put(KeyIntentConstants.URL_MAPPING_ADDRESS, "/ai/v1/postcode/matching");
    }

    private static final String[] ONSETS = {"B", "C", "D", "GI", "H", "KH", "L", "M", "N", "NG", "PH", "T", "TH", "TR", "V", "X"};
    private static final String[] VOWELS = {"A", "E", "I", "O", "U", "UY", "OA", "IE"};
    private static final String[] CODAS = {"", "N", "NG", "NH", "M", "T"};
    private static final String[] ID_FIELDS = {"card_id", "passport_id", "driver_license_id", "military_id", "police_id", "other_id"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<String[]> places;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> faces = new CopyOnWriteArrayList<>();

    private IdentityServer(HttpServer http, ExecutorService executor, List<String[]> places) {
        this.http = http;
        this.executor = executor;
        this.places = places;
    }

    /** Starts on 127.0.0.1 with a free port. */
    public static IdentityServer start() throws IOException {
        List<String[]> places = loadPlaces();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "identity-stand-in");
            t.setDaemon(true);
            return t;
        });
        IdentityServer server = new IdentityServer(http, executor, places);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The full URL for one URL_* extra key of KeyIntentConstants. */
    public String url(String extraKey) {
        return baseUrl() + PATHS.get(extraKey);
    }

    /** Points an activity's Intent at this server: USE_DIFFERENT_SERVER and every URL_* extra. */
    public void addServerExtras(Intent i) {
        i.putExtra(KeyIntentConstants.USE_DIFFERENT_SERVER, true);
        for (String key : PATHS.keySet()) {
            i.putExtra(key, url(key));
        }
    }

    /** Stops serving; later calls do nothing. */
    public synchronized void stop() {
        if (!executor.isShutdown()) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    private static List<String[]> loadPlaces() throws IOException {
        String rel = "stubs/run/stubs/server/postcode-table.tsv";
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, rel).isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IOException("postcode table not found: " + rel);
        }
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, rel).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer that ends a request early with an error message. */
    private static final class Failure extends Exception {
        final int status;
        final String code;
        final JSONObject object;

        Failure(int status, String code, String why, JSONObject object) {
            super(why);
            this.status = status;
            this.code = code;
            this.object = object;
        }
    }

    private static Failure bad(String why) {
        return new Failure(400, BAD_REQUEST, why, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            JSONObject object;
            try {
                if (!"POST".equals(ex.getRequestMethod())) {
                    throw bad("only POST is served");
                }
                object = answer(path, body);
                answer.put("message", OK);
                answer.put("object", object);
            } catch (RuntimeException e) {
                status = 500;
                answer.put("message", "IDG-00000500");
                answer.put("errors", new JSONArray().put(String.valueOf(e)));
            } catch (Failure f) {
                status = f.status;
                answer.put("message", f.code);
                answer.put("errors", new JSONArray().put(f.getMessage()));
                if (f.object != null) {
                    answer.put("object", f.object);
                }
            }
            answer.put("statusCode", status);
            String query = ex.getRequestURI().getQuery();
            if (query != null && query.startsWith("challenge_code=")) {
                answer.put("challengeCode", query.substring("challenge_code=".length()));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, byte[] body) throws Failure, JSONException {
        if (path.equals(PATHS.get(KeyIntentConstants.URL_UPLOAD_IMAGE))) {
            return addFile(body);
        }
        JSONObject req;
        try {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw bad("the body is not JSON");
        }
        if (path.equals(PATHS.get(KeyIntentConstants.URL_OCR))) {
            return ocr(req, req.has("type") ? req.optInt("type", 0) : -1, true);
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_OCR_FRONT))) {
            return ocr(req, req.optInt("type", 0), false);
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_LIVENESS_CARD))) {
            Picture p = picture(req, "img");
            boolean live = inRange(p.brightness());
            return new JSONObject().put("liveness", live ? "success" : "failure")
                    .put("liveness_msg", live ? "The card is real" : "The card picture is too dark or too bright to be a real card")
                    .put("fake_liveness", !live).put("brightness", round(p.brightness()));
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_LIVENESS))) {
            Picture p = picture(req, "img");
            double centre = p.mean(3, 1 / 3.0, 1 / 3.0, 2 / 3.0, 2 / 3.0);
            boolean live = inRange(centre);
            return new JSONObject().put("liveness", live ? "success" : "failure")
                    .put("liveness_msg", live ? "The face is live" : "The face is too dark or too bright to be live")
                    .put("brightness", round(centre));
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_CHECK_MASKED_FACE))) {
            Picture p = picture(req, "img");
            double lift = p.mean(3, 0, 2 / 3.0, 1, 1) - p.mean(3, 0, 0, 1, 1 / 3.0);
            return new JSONObject().put("masked", lift >= 60 ? "yes" : "no").put("lower_face_lift", round(lift));
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_COMPARE))) {
            Picture face = picture(req, "img_face");
            Picture other = picture(req, req.has("img_face2") ? "img_face2" : "img_front");
            return match(face.similarity(other));
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_ADD_FACE))) {
            return addFace(req);
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_VERIFY_FACE))) {
            return verifyFace(req);
        } else if (path.equals(PATHS.get(KeyIntentConstants.URL_MAPPING_ADDRESS))) {
            return matchPlace(text(req, "addr"));
        }
        throw bad("unknown path " + path);
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject addFile(byte[] body) throws Failure, JSONException {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String fileName = "";
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd < 3 || body[0] != '-' || body[1] != '-') {
            throw bad("the body is not multipart");
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = lineEnd + 2;
        while (start < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, start);
            if (headersEnd < 0 || end < 0 || headersEnd > end) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = param(headers, "name");
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            if ("file".equals(name)) {
                file = data;
                fileName = param(headers, "filename");
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = end + delimiter.length + 2;
        }
        if (file == null || file.length == 0) {
            throw bad("no \"file\" part");
        }
        Picture p = Picture.decode(file);
        if (p == null) {
            throw bad("the file is not a picture");
        }
        String hash = hex(sha256(file));
        files.put(hash, file);
        return new JSONObject().put("hash", hash).put("fileName", fileName)
                .put("title", fields.getOrDefault("title", "")).put("description", fields.getOrDefault("description", ""))
                .put("size", file.length).put("width", p.width).put("height", p.height);
    }

    private JSONObject ocr(JSONObject req, int type, boolean withBack) throws Failure, JSONException {
        if (type != -1 && type != 5 && type != 6 && type != 7) {
            throw bad("unknown document type " + type);
        }
        Picture front = picture(req, "img_front");
        byte[] frontHash = sha256(files.get(req.getString("img_front")));
        Picture back = front;
        byte[] backHash = frontHash;
        if (withBack && !req.optString("img_back", "").isEmpty()) {
            back = picture(req, "img_back");
            backHash = sha256(files.get(req.getString("img_back")));
        }
        int dominant = front.dominantChannel();
        int measured = dominant < 0 ? -1 : new int[]{5, 6, 7}[dominant];
        double prob = round(1 - Math.abs(front.brightness() - 128) / 1000);
        StringBuilder id = new StringBuilder();
        if (measured == 5) {
            id.append((char) ('A' + (frontHash[0] & 0xff) % 26));
        }
        JSONArray idProbs = new JSONArray();
        for (int i = 0; i < (measured == 5 ? 7 : 12); i++) {
            id.append((frontHash[1 + i] & 0xff) % 10);
        }
        for (int i = 0; i < id.length(); i++) {
            idProbs.put(round(prob - (frontHash[13 + i] & 0x0f) / 2000.0));
        }
        String name = syllable(frontHash, 20) + " " + syllable(frontHash, 23) + " " + syllable(frontHash, 26);
        int issueYear = java.time.Year.now().getValue() - 1 - (backHash[4] & 0xff) % 9;
        String issueDate = date(backHash[5], backHash[6], issueYear);
        String validDate = date(backHash[5], backHash[6], issueYear + 10);
        JSONArray warning = new JSONArray();
        JSONArray warningMsg = new JSONArray();
        if (front.lostCorner() || back.lostCorner()) {
            warning.put("anh_dau_vao_mat_goc");
            warningMsg.put("The picture has lost a corner");
        }
        if (front.lumaSpread() < 8) {
            warning.put("id_mo_nhoe");
            warningMsg.put("The ID number is blurred");
        }
        if (back.lumaSpread() < 8) {
            warning.put("ngay_cap_mo_nhoe");
            warningMsg.put("The issue date is blurred");
        }
        if (front.lumaSpread() < 8 || back.lumaSpread() < 8) {
            warning.put("anh_dau_vao_mo_nhoe");
        }
        boolean legal = inRange(front.brightness());
        JSONObject o = new JSONObject()
                .put("type_id", measured).put("card_type", cardType(measured))
                .put("id", id.toString()).put("id_probs", idProbs.toString()).put("id_prob", prob)
                .put("name", name).put("name_prob", prob)
                .put("gender", (frontHash[29] & 1) == 0 ? "Nam" : "Nữ").put("gender_prob", prob)
                .put("birth_day", date(frontHash[30], frontHash[31], 1950 + (frontHash[2] & 0xff) % 56)).put("birth_day_prob", prob)
                .put("birth_place", place(front.mean(3), false)).put("birth_place_prob", prob)
                .put("origin_location", place(front.mean(1), true)).put("origin_location_prob", prob)
                .put("recent_location", place(front.mean(0), true)).put("recent_location_prob", prob)
                .put("issue_date", issueDate).put("issue_date_probs", new JSONArray().put(prob).put(prob).put(prob))
                .put("issue_place", place(back.mean(2), false)).put("issue_place_prob", prob)
                .put("valid_date", validDate).put("valid_date_prob", prob)
                .put("rank", new String[]{"A1", "A2", "B1", "B2", "C"}[(frontHash[3] & 0xff) % 5]).put("rank_prob", prob)
                .put("warning", warning)
                .put("tampering", new JSONObject().put("is_legal", legal ? "yes" : "no")
                        .put("warning", legal ? new JSONArray() : new JSONArray().put("id_ko_hop_le")));
        if (warningMsg.length() > 0) {
            o.put("warning_msg", warningMsg);
        }
        if (measured != type) {
            throw new Failure(422, WRONG_TYPE, "the picture is a " + cardType(measured) + ", not a " + cardType(type), o.put("expected_type_id", type));
        }
        return o;
    }

    private JSONObject addFace(JSONObject req) throws Failure, JSONException {
        JSONObject info = req.optJSONObject("customer_information");
        if (info == null) {
            throw bad("no customer_information");
        }
        picture(info, "ipfs");
        JSONObject face = new JSONObject(info.toString())
                .put("face_id", hex(sha256(info.getString("ipfs").getBytes(StandardCharsets.UTF_8))).substring(0, 16))
                .put("unit", req.optString("unit", ""));
        faces.add(face);
        int count = 0;
        for (JSONObject f : faces) {
            if (sameCustomer(f, face)) {
                count++;
            }
        }
        return face.put("face_count", count);
    }

    private JSONObject verifyFace(JSONObject req) throws Failure, JSONException {
        Picture img = picture(req, "img");
        String idCard = text(req, "id_card");
        String idType = req.optString("id_type", "CARD_ID");
        String field = java.util.Arrays.asList(ID_FIELDS).contains(idType.toLowerCase()) ? idType.toLowerCase() : "other_id";
        JSONObject best = null;
        double bestSimilarity = -1;
        for (JSONObject f : faces) {
            if (idCard.equals(f.optString(field)) && files.containsKey(f.optString("ipfs"))) {
                double s = img.similarity(Picture.decode(files.get(f.getString("ipfs"))));
                if (s > bestSimilarity) {
                    bestSimilarity = s;
                    best = f;
                }
            }
        }
        if (best == null) {
            throw new Failure(404, UNKNOWN_HASH, "no face added for " + idType + " " + idCard, null);
        }
        return match(bestSimilarity).put("face_id", best.getString("face_id")).put("id_card", idCard).put("id_type", idType);
    }

    private JSONObject matchPlace(String addr) throws Failure, JSONException {
        String a = plain(addr);
        String[] bestRow = null;
        double bestScore = 0;
        for (String[] row : places) {
            double score = a.contains(plain(row[1])) ? (a.contains(plain(row[2])) ? 1.0 : 0.7) : 0;
            if (score > bestScore) {
                bestScore = score;
                bestRow = row;
            }
        }
        if (bestRow == null) {
            throw new Failure(404, UNKNOWN_HASH, "no place in the table matches \"" + addr + "\"", null);
        }
        return new JSONObject().put("address", addr).put("province_code", bestRow[0]).put("province", bestRow[1])
                .put("district", bestScore == 1.0 ? bestRow[2] : "").put("score", bestScore);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject match(double similarity) throws JSONException {
        double prob = round(similarity * 100);
        boolean match = similarity >= 0.90;
        return new JSONObject().put("msg", match ? "MATCH" : "NOMATCH").put("prob", prob)
                .put("result", (match ? "The faces match" : "The faces do not match") + " (" + prob + "%)");
    }

    /** The stored picture for the hash in field key; blank -> bad request, not stored -> unknown hash. */
    private Picture picture(JSONObject req, String key) throws Failure {
        String hash = req.optString(key, "");
        if (hash.isEmpty() || "null".equals(hash)) {
            throw bad("\"" + key + "\" is missing");
        }
        byte[] file = files.get(hash);
        if (file == null) {
            throw new Failure(404, UNKNOWN_HASH, "unknown hash " + hash, null);
        }
        return Picture.decode(file);
    }

    private static String text(JSONObject req, String key) throws Failure {
        String value = req.optString(key, "");
        if (value.isEmpty()) {
            throw bad("\"" + key + "\" is missing");
        }
        return value;
    }

    private static boolean sameCustomer(JSONObject a, JSONObject b) {
        for (String f : ID_FIELDS) {
            String v = a.optString(f, "");
            if (!v.isEmpty() && !"null".equals(v) && v.equals(b.optString(f, ""))) {
                return true;
            }
        }
        String c = a.optString("customer_id", "");
        return !c.isEmpty() && !"null".equals(c) && c.equals(b.optString("customer_id", ""));
    }

    private static boolean inRange(double luma) {
        return luma >= 48 && luma <= 240;
    }

    private String place(double mean, boolean withDistrict) {
        String[] row = places.get(((int) (mean / 16)) % places.size());
        return withDistrict ? row[2] + ", " + row[1] : row[1];
    }

    private static String cardType(int type) {
        return type == 5 ? "PASSPORT" : type == 6 ? "DRIVER_LICENSE" : type == 7 ? "MILITARY_CARD" : "IDENTITY_CARD";
    }

    private static String syllable(byte[] h, int i) {
        String s = ONSETS[(h[i] & 0xff) % ONSETS.length] + VOWELS[(h[i + 1] & 0xff) % VOWELS.length] + CODAS[(h[i + 2] & 0xff) % CODAS.length];
        return s.charAt(0) + s.substring(1).toLowerCase();
    }

    private static String date(byte day, byte month, int year) {
        return String.format("%02d/%02d/%04d", 1 + (day & 0xff) % 28, 1 + (month & 0xff) % 12, year);
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D').toLowerCase();
    }

    private static double round(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    private static String param(String headers, String name) {
        int i = headers.indexOf("; " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
