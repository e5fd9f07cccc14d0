/*
 * Gson type token for BaseResultResponse<DriverLicense>, so a JSON reply is parsed with its
 * generic payload type kept rather than erased.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.DriverLicense;

public class DriverLicenseTypeToken extends TypeToken<BaseResultResponse<DriverLicense>> {
    public DriverLicenseTypeToken(VnptOcrActivity activity) {
    }
}
