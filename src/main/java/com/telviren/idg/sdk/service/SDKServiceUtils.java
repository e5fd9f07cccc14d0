/*
 * Static wrappers over ServiceUtils calls that catch any exception, print it and return an empty
 * string. Callers therefore get "" both when a call throws and when the service itself returns
 * nothing.
 */
package com.telviren.idg.sdk.service;

import app.network.ServiceUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.telviren.idg.sdk.model.CustomerInformation;

public class SDKServiceUtils {
    public static String getHashImage(Context context, Bitmap image, String accessToken, String tokenId, String tokenKey) {
        String result = "";
        try {
            result = ServiceUtils.getImageHash(context, image, accessToken, tokenId, tokenKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String callAddFace(Context context, CustomerInformation customerInformation, String ipfs, String accessToken, String tokenId, String tokenKey) {
        String result = "";
        try {
            // Sets ipfs on the caller's own object before the request, so the change stays even
            // when addFace then fails; a null customerInformation throws here and is caught,
            // giving "".
            customerInformation.setIpfs(ipfs);
            result = ServiceUtils.addFace(context, customerInformation,accessToken, tokenId, tokenKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
