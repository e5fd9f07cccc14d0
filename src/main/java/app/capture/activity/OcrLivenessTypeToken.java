/*
 * Gson type token for BaseResultResponse<LivenessResult>; subclassing records the generic type
 * that Gson reads when parsing the reply.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;

public class OcrLivenessTypeToken extends TypeToken<BaseResultResponse<LivenessResult>> {
    public OcrLivenessTypeToken(VnptOcrActivity activity) {
    }
}
