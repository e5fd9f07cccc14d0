package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import app.capture.util.SdkConfig;
import app.cache.ImageCache;

import b.a0;
import b.b0;
import b.d0;
import b.f;
import b.s;
import b.t;
import b.u;
import b.w;
import b.x;
import b.z;

import com.telviren.idg.sdk.model.CustomerInformation;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that send blocking HTTPS requests to the identity service; each call builds its
 * own pinned client, so call them off the main thread.
 */
public class ServiceUtils {

    public static final s JSON_MEDIA_TYPE = s.b("application/json; charset=utf-8");

    @SneakyThrows
    public static String getImageHash(Context ctx, Bitmap bmp, String authorization, String tokenId, String tokenKey) {
        long timeStart = System.currentTimeMillis();
        String hash = "";
        String uuidName = "img_temp";
        String macAddress = SdkConfig.platformName + "-" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or recycled bitmap returns an empty hash without any network call.
        if (bmp == null || bmp.isRecycled()) {
            return hash;
        }
        // The bitmap is written under a fixed name, so concurrent calls overwrite each other's
        // temp file.
        ImageCache.save(bmp, uuidName);
        String pathFile = ImageCache.getPath(uuidName);
        File fileRequest = new File(pathFile);

        List<f.b> pins = new ArrayList<>();
        // Only connections to this host are pinned; any other host passes the pinner unchecked.
        for (String pin : new String[]{"sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q="}) {
            pins.add(new f.b("api.identity.example", pin));
        }
        f certificatePinner = new f(new LinkedHashSet<>(pins), null);
        // The first timeout is 40 s and the other three are 30 s each; the client is rebuilt on
        // every call.
        u.b builder = new u.b(new u()).a(certificatePinner).a(40 * 1000, TimeUnit.MILLISECONDS)
                .b(30 * 1000, TimeUnit.MILLISECONDS)
                .c(30 * 1000, TimeUnit.MILLISECONDS)
                .d(30 * 1000, TimeUnit.MILLISECONDS);
        u httpClient = new u(builder);

        // A random UUID is used as the multipart boundary, so it cannot collide with the file
        // bytes.
        t.a multipartBuilder = new t.a(UUID.randomUUID().toString()).a(t.f);
        String fileName = uuidName + ".jpg";
        s mediaType = s.b("image/jpg");

        multipartBuilder.c.add(t.b.a("file", fileName, new z(mediaType, fileRequest)));
        multipartBuilder.a("title", "ocr front")
                .a("description", "ocr front old type");
        t fileRequestBody = multipartBuilder.a();

        URL url = new URL("https://api.identity.example/file-service/v1/addFile");
        // The Content-Type header here says JSON although the body is multipart.
        x request = new x.a().a("Content-Type", "application/json")
                .a("Authorization", authorization)
                .a("Token-id", tokenId)
                .a("Token-key", tokenKey)
                .a("mac-address", macAddress)
                .a(url)
                .a("POST", fileRequestBody)
                .a();
        // Synchronous call; network errors escape as unchecked exceptions through SneakyThrows.
        b0 response = ((w) httpClient.a(request)).a();
        try {
            if (response.g != null) {
                String results = response.g.l();
                Log.d("IDG_ServiceUtils", "Check Log " + results);
                JSONObject obj = new JSONObject(results);
                // getJSONObject and getString throw JSONException when the key is missing rather
                // than returning null, so a missing field ends in the catch and the empty hash is
                // returned.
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

    @SneakyThrows
    public static String addFace(Context context, CustomerInformation info, String authorization, String tokenId, String tokenKey) {
        long timeStartAddFace = System.currentTimeMillis();
        String result = "";
        String macAddress = SdkConfig.platformName +
                "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        List<f.b> pins = new ArrayList<>();
        for (String pin : new String[]{"sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q="}) {
            pins.add(new f.b("api.identity.example", pin));
        }
        f certificatePinner = new f(new LinkedHashSet<>(pins), null);
        u.b builder = new u.b(new u()).a(certificatePinner).a(40 * 1000, TimeUnit.MILLISECONDS)
                .b(30 * 1000, TimeUnit.MILLISECONDS)
                .c(30 * 1000, TimeUnit.MILLISECONDS)
                .d(30 * 1000, TimeUnit.MILLISECONDS);
        u httpClient = new u(builder);
        URL url = new URL("https://api.identity.example/face-service/face/add");
        JSONObject jsonAddFace = new JSONObject();
        // Putting null removes the key in org.json, so bbox and landmark are not sent.
        jsonAddFace.put("bbox", null);
        jsonAddFace.put("landmark", null);
        jsonAddFace.put("customer_information", info.toJSON());
        a0 addFaceRequestBody = a0.a(JSON_MEDIA_TYPE, jsonAddFace.toString());

        x request = new x.a().a("Content-Type", "application/json")
                .a("Authorization", authorization)
                .a("Token-id", tokenId)
                .a("Token-key", tokenKey)
                .a("mac-address", macAddress)
                .a(url)
                .a("POST", addFaceRequestBody)
                .a();
        b0 response = ((w) httpClient.a(request)).a();

        d0 body = response.g;
        if (body != null) {
            result = body.l();
        }
        Log.d("IDG_ServiceUtils", "result add face: " + result);
        long timeEndAddFace = System.currentTimeMillis();
        long timed = (timeEndAddFace - timeStartAddFace);
        Log.d("IDG_ServiceUtils", "time add face: " + timed);
        return result;
    }

}
