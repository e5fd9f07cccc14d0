/*
 * Gson type token for BaseResultResponse<LivenessResult>, giving Gson the full generic type needed
 * to parse a liveness reply.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;

public class OcrLivenessBackupTypeToken extends TypeToken<BaseResultResponse<LivenessResult>> {
    public OcrLivenessBackupTypeToken(VnptOcrActivity activity) {
    }
}
