/*
 * Sends two blocking HTTPS POSTs to the identity service. getImageHash writes a bitmap to a temp
 * file, uploads it as multipart form data and reads object.hash from the JSON reply. addFace posts
 * customer information as JSON and returns the raw reply. Each call builds its own
 * certificate-pinned OkHttpClient and sends the same auth and device headers. Both do network I/O
 * on the calling thread, which Android forbids on the main thread, and @SneakyThrows lets checked
 * I/O and URL errors escape undeclared.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import app.capture.util.ApiEndpoints;
import app.capture.util.SdkConfig;
import app.capture.util.SdkUtils;
import app.cache.ImageCache;

import com.telviren.idg.sdk.model.CustomerInformation;

import java.io.File;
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

public class ServiceUtils {

    /**
     * Content type of the addFace JSON body.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns "" when the bitmap is null or recycled, when the reply lacks object.hash, or when
     * the reply body is not JSON; network failures are thrown, not caught.
     */
    @SneakyThrows
    public static synchronized String getImageHash(Context ctx, Bitmap bmp, String authorization, String tokenId, String tokenKey) {
        long timeStart = System.currentTimeMillis();
        String hash = "";
        String uuidName = "img_temp";
        // Device id sent as the mac-address header, the platform name joined to ANDROID_ID with a
        // dash.
        String macAddress = SdkConfig.platformName + "-" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (bmp == null || bmp.isRecycled()) {
            return hash;
        }
        // The bitmap is written under a fixed name; the method is synchronized, so one call's
        // upload is done before the next call overwrites the temp file.
        ImageCache.dir = ctx.getFilesDir();
        ImageCache.save(bmp, uuidName);
        String pathFile = ImageCache.getPath(uuidName);
        File fileRequest = new File(pathFile);

        // OkHttp refuses a TLS connection to the listed host unless a certificate in its chain
        // matches this SHA-256 pin; hosts not listed, such as a custom endpoint elsewhere, are not
        // pinned.
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        for (String pin : new String[]{"sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q="}) {
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();
        // Connect may take 40 s, and reads and writes 30 s each; the ping interval applies only to
        // HTTP/2 and web socket connections.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().certificatePinner(certificatePinner).connectTimeout(40 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .pingInterval(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = builder.build();

        // A random UUID serves as the multipart boundary.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(UUID.randomUUID().toString()).setType(MultipartBody.FORM);
        String fileName = uuidName + ".jpg";
        MediaType mediaType = MediaType.parse("image/jpg");

        // Part "file" carries img_temp.jpg as image/jpg, read from the temp file when the body is
        // written.
        multipartBuilder.addPart(MultipartBody.Part.createFormData("file", fileName, RequestBody.create(mediaType, fileRequest)));
        multipartBuilder.addFormDataPart("title", "ocr front")
                .addFormDataPart("description", "ocr front old type");
        MultipartBody fileRequestBody = multipartBuilder.build();

        // Uses the fixed URL unless useDifferentServer is true and ApiEndpoints.addFile is
        // non-blank; e.g. with the flag true and a blank addFile it still posts to the fixed URL.
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.addFile)) ? new URL("https://api.identity.example/file-service/v1/addFile") : new URL(ApiEndpoints.addFile);
        Request request = new Request.Builder().header("Content-Type", "application/json")
                .header("Authorization", authorization)
                .header("Token-id", tokenId)
                .header("Token-key", tokenKey)
                .header("mac-address", macAddress)
                .url(url)
                .method("POST", fileRequestBody)
                .build();
        // Blocks until the reply arrives; the body is then parsed whatever the status code.
        Response response = httpClient.newCall(request).execute();
        try {
            if (response.body() != null) {
                String results = response.body().string();
                Log.d("IDG_ServiceUtils", "Check Log " + results);
                // getJSONObject and getString throw JSONException when "object" or "hash" is
                // absent, and the catch below leaves hash as "".
                JSONObject obj = new JSONObject(results);
                if (obj.getJSONObject("object") != null) {
                    if (obj.getJSONObject("object").getString("hash") != null) {
                        hash = obj.getJSONObject("object").getString("hash");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("IDG_ServiceUtils", "hash " + uuidName + " : " + hash);
        long timeEnd = System.currentTimeMillis();
        long time = (timeEnd - timeStart);
        Log.d("IDG_ServiceUtils", "time get hash : " + time);
        return hash;
    }

    /**
     * Unlike getImageHash, this method is not synchronized. It returns the reply body as-is, or ""
     * when there is no body, and leaves parsing to the caller.
     */
    @SneakyThrows
    public static String addFace(Context context, CustomerInformation info, String authorization, String tokenId, String tokenKey) {
        long timeStartAddFace = System.currentTimeMillis();
        String result = "";
        String macAddress = SdkConfig.platformName +
                "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        for (String pin : new String[]{"sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q="}) {
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().certificatePinner(certificatePinner).connectTimeout(40 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .pingInterval(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = builder.build();
        // Same server choice as in getImageHash, keyed on ApiEndpoints.faceAdd.
        URL url = (!SdkConfig.useDifferentServer || SdkUtils.isBlank(ApiEndpoints.faceAdd)) ? new URL("https://api.identity.example/face-service/face/add") : new URL(ApiEndpoints.faceAdd);
        JSONObject jsonAddFace = new JSONObject();
        jsonAddFace.put("bbox", null);
        jsonAddFace.put("landmark", null);
        // Holds the JSON built by info.toJSON(); info must not be null.
        jsonAddFace.put("customer_information", info.toJSON());
        RequestBody addFaceRequestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonAddFace.toString());

        Request request = new Request.Builder().header("Content-Type", "application/json")
                .header("Authorization", authorization)
                .header("Token-id", tokenId)
                .header("Token-key", tokenKey)
                .header("mac-address", macAddress)
                .url(url)
                .method("POST", addFaceRequestBody)
                .build();
        Response response = httpClient.newCall(request).execute();

        ResponseBody body = response.body();
        if (body != null) {
            result = body.string();
        }
        Log.d("IDG_ServiceUtils", "result add face: " + result);
        long timeEndAddFace = System.currentTimeMillis();
        long timed = (timeEndAddFace - timeStartAddFace);
        Log.d("IDG_ServiceUtils", "time add face: " + timed);
        return result;
    }

}
