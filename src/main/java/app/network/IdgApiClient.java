/*
 * Sends captured identity-document and face data to a remote verification service and hands back
 * each raw response body as a string. Every request method builds its own OkHttpClient pinned to
 * one host. It then picks either a built-in URL or an ApiEndpoints override, posts synchronously,
 * and sets four header values taken from SdkConfig. Images travel as hashes: uploadImageForHash
 * posts a bitmap as a multipart file and returns the hash the server assigns, and encodeFrontImage
 * stores that hash in frontImage after clearing all shared static state. buildClientSession caches
 * a per-session device string in deviceInfo, so clearing the images also starts a new session
 * string. Calls block the thread that makes them, so on Android they must run off the main thread.
 */
package app.network;

import app.capture.activity.BaseDocumentActivity;
import app.capture.util.ApiEndpoints;
import app.capture.util.SdkUtils;
import app.capture.util.SdkConfig;

import app.cache.ImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

// Calls the identity-verification REST endpoints over a certificate-pinned client.
public class IdgApiClient {
    /**
     * Media type for every JSON body built here; the explicit UTF-8 charset fixes how
     * JSONObject.toString() is encoded on the wire.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Public and mutable: each request method reads it when it builds its client, so reassigning
     * it changes the pin for all later calls but not for calls already in flight.
     */
    public static String certificatePin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";

    /**
     * Server-side hash of the front document image, not image bytes; set by encodeFrontImage and
     * read by compareFaces, extractFrontInfo and extractInfo.
     */
    public static String frontImage = "";
    /**
     * Back-side image value; extractInfo sends it only when it is non-empty, so it must never be
     * null or the equals check throws.
     */
    public static String backImage = "";
    /**
     * Face image value read by compareFaces, compareFaceWithImage, verifyFace and
     * checkFaceLiveness.
     */
    public static String faceImage = "";
    /**
     * Cache for buildClientSession; while it is non-blank every request reuses the same session
     * string.
     */
    public static String deviceInfo = "";

    /**
     * Also resets deviceInfo, so the next request after a clear gets a fresh session string with a
     * new timestamp.
     */
    public static void clearImages() {
        frontImage = "";
        backImage = "";
        faceImage = "";
        deviceInfo = "";
    }

    /**
     * Posts frontImage and faceImage together with the session string and returns the body
     * unparsed. Both static fields should be filled first; an empty field is still sent as an
     * empty string rather than omitted.
     */
    @SneakyThrows
    public static String compareFaces() throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        // The array holds exactly one pin, and OkHttp matches pins by host name. Pinning therefore
        // takes effect only for connections to the built-in host, not to an override host chosen
        // below.
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        // A new client and connection pool are built for every call: 40 s to connect, 30 s per
        // read or write, with a 30 s ping interval. A request that exceeds a timeout throws an
        // IOException out of execute().
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        // The override is used only when useDifferentServer is true and faceCompare is non-empty; in
        // every other case the built-in host is used. challengeCode is concatenated without URL
        // encoding, so it must already be query-safe.
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceCompare)) ? new URL("https://api.identity-service.example/ai/v1/face/compare?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.faceCompare + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("img_front", frontImage);
        jSONObject.put("img_face", faceImage);
        // Reuses the cached session string, or builds and caches it on the first call after
        // clearImages.
        jSONObject.put("client_session", buildClientSession());
        jSONObject.put("token", "YOUR_API_TOKEN");
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        // execute() blocks until the response arrives and does not throw on HTTP error statuses,
        // so a 4xx or 5xx body is returned like a success. OkHttp rejects null header values, so
        // all four SdkConfig header fields must be set before any call.
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        // A missing body yields an empty string, which callers must treat as a failure, since it
        // is not valid JSON.
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("resultCompare: ");
        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time Compare: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }

    /**
     * Same endpoint and URL rule as compareFaces, but compares the caller's faceImageVia against
     * the static faceImage instead of against the front document image.
     */
    @SneakyThrows
    public static String compareFaceWithImage(String faceImageVia) throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceCompare)) ? new URL("https://api.identity-service.example/ai/v1/face/compare?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.faceCompare + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();

        // The argument goes under a second face key while faceImage stays under img_face, so the
        // server receives two face images and no document image.
        jSONObject.put("img_face2", faceImageVia);
        jSONObject.put("img_face", faceImage);
        jSONObject.put("client_session", buildClientSession());
        jSONObject.put("token", "YOUR_API_TOKEN");
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("resultCompare: ");

        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time Compare: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }

    /**
     * Posts faceImage with the customer code, card type name and unit from SdkConfig. Unlike the
     * ai/v1 calls, it sends no client_session or token field.
     */
    @SneakyThrows
    public static String verifyFace() throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        // Uses the face-service path rather than ai/v1; the override is ApiEndpoints.faceVerify
        // and follows the same fallback rule as the other calls.
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceVerify)) ? new URL("https://api.identity-service.example/face-service/face/verify?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.faceVerify + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("img", faceImage);
        jSONObject.put("id_card", SdkConfig.customerCode);
        jSONObject.put("id_type", SdkConfig.cardTypeName);
        jSONObject.put("unit", SdkConfig.addFaceUnit);
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        // The response string is returned as-is; this method neither parses it nor checks its
        // status.
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("result verify: ");

        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time verify: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }

    /**
     * Registers a face record built from the caller's CustomerInformation. A null argument throws
     * a NullPointerException at toJSON() before any network call.
     */
    @SneakyThrows
    public static String addFace(CustomerInformation customerInformation) throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceAdd)) ? new URL("https://api.identity-service.example/face-service/face/add?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.faceAdd + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        // With org.json, putting null removes the key, so bbox and landmark are absent from the
        // sent body rather than sent as JSON null.
        jSONObject.put("bbox", null);
        jSONObject.put("landmark", null);
        // Whatever toJSON() returns is nested as one value under customer_information.
        jSONObject.put("customer_information", customerInformation.toJSON());
        jSONObject.put("unit", SdkConfig.addFaceUnit);
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("result add face: ");

        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time add face: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }

    /**
     * Sends only faceImage with the token and session string; the result is the raw server reply.
     */
    @SneakyThrows
    public static String checkFaceLiveness() throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceLiveness)) ? new URL("https://api.identity-service.example/ai/v1/face/liveness?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.faceLiveness + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("img", faceImage);
        jSONObject.put("token", "YOUR_API_TOKEN");
        jSONObject.put("client_session", buildClientSession());
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("result Liveness: ");

        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time Liveness: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }

    /**
     * Starts a new capture: the clear wipes the back and face images and the session string before
     * the upload. Calling it after other images were stored discards them. The returned hash is
     * empty when the bitmap is null or recycled, or when the server reply carries no hash.
     */
    public static String encodeFrontImage(Bitmap bitmap) throws IOException, JSONException {
        clearImages();
        frontImage = uploadImageForHash(bitmap, "front");
        return frontImage;
    }

    /**
     * Sends a free-text address for postcode matching. A null address is dropped from the body,
     * since org.json removes keys mapped to null.
     */
    @SneakyThrows
    public static String matchPostcode(String address) throws IOException, JSONException {
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.postcodeMatching)) ? new URL("https://api.identity-service.example/ai/v1/postcode/matching?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.postcodeMatching + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("addr", address);
        jSONObject.put("client_session", buildClientSession());
        jSONObject.put("token", "YOUR_API_TOKEN");
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("resultPostCode: ");

        sb.append(string);
        sb.toString();
        return string;
    }
    /**
     * Checks the caller-supplied image rather than faceImage. face_bbox and face_lmark are removed
     * by the null puts, so only img and client_session are sent.
     */
    @SneakyThrows
    public static String checkMaskedFace(String img) throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceMask)) ? new URL("https://api.identity-service.example/ai/v1/face/mask?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.faceMask + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("face_bbox", null);
        jSONObject.put("face_lmark", null);
        jSONObject.put("img", img);
        jSONObject.put("client_session", buildClientSession());
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("result masked face: ");

        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time masked face: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }

    /**
     * Sends the caller's image plus the crop fractions recorded by BaseDocumentActivity when
     * cropping is enabled.
     */
    @SneakyThrows
    public static String checkCardLiveness(String img) throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.cardLiveness)) ? new URL("https://api.identity-service.example/ai/v1/card/liveness?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.cardLiveness + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("img", img);
        jSONObject.put("client_session", buildClientSession());
        // Sends "a,b" built from cropParams[0] and [1], so the array needs at least two
        // entries when cropping is on. Example: fractions 0.12 and 0.87 give "0.12,0.87". With
        // cropping off, an empty string is sent instead.
        if (SdkConfig.cropEnabled) {
            jSONObject.put("crop_param", BaseDocumentActivity.cropParams[0] + "," + BaseDocumentActivity.cropParams[1]);
        } else {
            jSONObject.put("crop_param", "");
        }
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("result Liveness Card: ");

        sb.append(string);
        sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("time Liveness Card: ");
        sb2.append(System.currentTimeMillis() - time1);
        sb2.toString();
        return string;
    }


    /**
     * Reads document text from frontImage alone. The caller's type value is sent unchanged, unlike
     * extractInfo, which derives it from SdkConfig.documentType.
     */
    @SneakyThrows
    public static String extractFrontInfo(int type) throws IOException, JSONException {
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.frontOcr)) ? new URL("https://api.identity-service.example/ai/v1/ocr/id/front?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.frontOcr + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        // Stored as a JSON number.
        jSONObject.put("type", type);
        jSONObject.put("img_front", frontImage);
        jSONObject.put("client_session", buildClientSession());
        jSONObject.put("token", "YOUR_API_TOKEN");
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("resultExtractFrontInfo: ");

        sb.append(string);
        sb.toString();
        return string;
    }


    /**
     * Sends front and optional back images for text extraction. The document type is derived from
     * SdkConfig, and the crop and postcode-validation settings are included.
     */
    @SneakyThrows
    public static String extractInfo() throws IOException, JSONException {
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient okHttpClient = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS).build();
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.ocrId)) ? new URL("https://api.identity-service.example/ai/v1/ocr/id?challenge_code=" + SdkConfig.challengeCode) : new URL(ApiEndpoints.ocrId + "?challenge_code=" + SdkConfig.challengeCode);
        JSONObject jSONObject = new JSONObject();
        // Maps the configured document type to a wire code: passport gives 5, driver licence gives
        // 6, military card gives 7. Any other type leaves the type key out entirely, so the
        // server's default applies.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
            jSONObject.put("type", 5);
        } else {
            if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                jSONObject.put("type", 6);
            } else {
                if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    jSONObject.put("type", 7);
                }
            }
        }
        jSONObject.put("img_front", frontImage);
        // An empty backImage means no back side was captured, so the key is left out rather than
        // sent as an empty string.
        if (!backImage.equals("")) {
            jSONObject.put("img_back", backImage);
        }
        // Same crop_param rule as in checkCardLiveness, including the need for at least two
        // cropParams entries when cropping is on.
        if (SdkConfig.cropEnabled) {
            jSONObject.put("crop_param", BaseDocumentActivity.cropParams[0] + "," + BaseDocumentActivity.cropParams[1]);
        } else {
            jSONObject.put("crop_param", "");
        }
        // The validate_postcode value comes from the validatePostcode flag.
        jSONObject.put("validate_postcode", SdkConfig.validatePostcode);
        jSONObject.put("client_session", buildClientSession());
        jSONObject.put("token", "YOUR_API_TOKEN");
        RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
        ResponseBody body = okHttpClient.newCall(new Request.Builder().header("Content-Type", "application/json").header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", create).build()).execute().body();
        String string = body != null ? body.string() : "";
        StringBuilder sb = new StringBuilder();
        sb.append("resultExtractInfo: ");

        sb.append(string);
        sb.toString();
        return string;
    }

    // Built once per session as platform_model_sdkInt_deviceKind_sdkVersion_deviceId_timestamp and cached until cleared.
    public static String buildClientSession() {
        // Returns the cached string whenever it is non-blank, so the timestamp reflects the first
        // call after the last clearImages, not the current request.
        if (!SdkUtils.isBlank(deviceInfo)) {
            return deviceInfo;
        }
        try {
            String deviceId = SdkConfig.macAddress;
            String sdkInt = String.valueOf(Build.VERSION.SDK_INT);
            // Strips spaces, brackets, slashes, commas, quotes, backslashes and other listed
            // symbols so they cannot break the underscore-joined format. Example: a model of
            // "Pixel 7 (x)" becomes "Pixel7x".
            String deviceName = Build.MODEL.replaceAll("[\\[\\]^/,'*:!><~@#$%+=?|\"\\\\() ]+", "");
            String devMode;
            // The kind field reads "Simulator" when emulator is true and "Device" otherwise.
            if (!SdkConfig.emulator) {
                devMode = "Device";
            } else {
                devMode = "Simulator";
            }
            String SDKversion = "2.5.6.2";
            String time = String.valueOf(System.currentTimeMillis());
            // Example: platformName "android", model "Pixel7x", SDK_INT 33 and a real device give
            // android_Pixel7x_33_Device_, followed by the version string, macAddress and
            // millisecond time, each joined by underscores.
            deviceInfo = SdkConfig.platformName + "_" + deviceName + "_" + sdkInt + "_" + devMode + "_" + SDKversion + "_" + deviceId + "_" + time;
        } catch (Exception e) {
            // On failure deviceInfo keeps its previous value, empty after a clear, so callers may
            // get an empty session string.
            e.printStackTrace();
        }
        // Returns the field rather than a local, so a successful build is also cached for later
        // calls.
        return deviceInfo;
    }

    /**
     * Writes the bitmap through ImageCache, uploads that file as multipart form data, and returns
     * the hash from the reply's object.hash field. Network errors propagate as IOException; an
     * unreadable reply yields an empty string.
     */
    @SneakyThrows
    public static String uploadImageForHash(Bitmap image, String type) throws IOException, JSONException {
        long time1 = System.currentTimeMillis();
        String strHash = "";
        // Returns before touching the cache or network, so a null or recycled bitmap costs no
        // request and gives an empty hash.
        if (image == null || image.isRecycled()) {
            return "";
        }

        // The upload reads the file from disk, so the save must finish before the path is fetched.
        // Uploads of the same type share one cache entry, so concurrent uploads of one type can
        // race on that file.
        ImageCache.save(image, type);
        String imgPath = ImageCache.getPath(type);
        File imageFile = new File(imgPath);
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        String domain = "api.identity-service.example";
        for (String sha256 : new String[]{certificatePin}) {
            pinnerBuilder.add(domain, sha256);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient.Builder newBuilder = new OkHttpClient().newBuilder();
        newBuilder.certificatePinner(certificatePinner);
        OkHttpClient.Builder apiBuilder = newBuilder.connectTimeout(40000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L, TimeUnit.MILLISECONDS).pingInterval(30000L, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = apiBuilder.build();
        // A random UUID is the multipart boundary, which keeps it distinct for every request.
        MultipartBody.Builder typeBuilder = new MultipartBody.Builder(UUID.randomUUID().toString()).setType(MultipartBody.FORM);
        // The form field is named file and the file name is type plus ".jpg", so type "front"
        // uploads as front.jpg with media type image/jpg.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", type + ".jpg", RequestBody.create(MediaType.parse("image/jpg"), imageFile));
        typeBuilder.addPart(part);
        MultipartBody body = typeBuilder.addFormDataPart("title", "ocr front").addFormDataPart("description", "ocr front old type").build();
        // Unlike the JSON endpoints, no challenge_code query is appended, and no Content-Type
        // header is set by hand, because the multipart body supplies its own.
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.addFile)) ? new URL("https://api.identity-service.example/file-service/v1/addFile") : new URL(ApiEndpoints.addFile);
        Request request = new Request.Builder().header("Authorization", SdkConfig.authorization).header("Token-id", SdkConfig.tokenId).header("Token-key", SdkConfig.tokenKey).header("mac-address", SdkConfig.macAddress).url(url).method("POST", body).build();
        // HTTP error statuses do not throw here; an error reply simply lacks the hash and falls
        // through to the empty result.
        Response response = okHttpClient.newCall(request).execute();
        try {
            if (response.body() != null) {
                String responseBody = response.body().string();
                JSONObject jsonObject = new JSONObject(responseBody);
                // getJSONObject and getString throw when the key is missing, so a reply without
                // object.hash ends in the catch below.
                if (jsonObject.getJSONObject("object") != null && jsonObject.getJSONObject("object").getString("hash") != null) {
                    strHash = jsonObject.getJSONObject("object").getString("hash");
                }
            }
        } catch (JSONException exception) {
            // Only JSON errors are caught; strHash stays empty, so callers see an empty hash
            // rather than an exception.
            exception.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("time get hash : ");
        sb.append(System.currentTimeMillis() - time1);
        sb.toString();
        // An empty string signals that no hash was obtained; encodeFrontImage stores it in
        // frontImage, and later calls then send that empty value.
        return strHash;
    }

    /**
     * Maps three specific error codes to the cannot-connect message and all others to the generic
     * compare error. A null errorCode throws a NullPointerException.
     */
    public static String getCompareErrorMessage(Context context, String errorCode) {
        if (errorCode.equals("IDG-00000050") || errorCode.equals("IDG-00010004") || errorCode.equals("IDG-00000500")) {
            return context.getResources().getString(R.string.cannot_connect_server);
        }
        return context.getResources().getString(R.string.other_errors_compare);
    }
    /**
     * Like getCompareErrorMessage, but IDG-00000500 is not among the connection codes here, so it
     * gets the generic other_errors text.
     */
    public static String getErrorMessage(Context context, String errorCode) {
        if (errorCode.equals("IDG-00000050") || errorCode.equals("IDG-00010004")) {
            return context.getResources().getString(R.string.cannot_connect_server);
        }
        return context.getResources().getString(R.string.other_errors);
    }

}
