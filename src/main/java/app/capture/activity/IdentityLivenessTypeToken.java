/*
 * Gson type token for BaseResultResponse<LivenessResult>; subclassing TypeToken records the
 * generic type so Gson can build the liveness payload.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;

public class IdentityLivenessTypeToken extends TypeToken<BaseResultResponse<LivenessResult>> {
    public IdentityLivenessTypeToken(VnptFrontActivity activity) {
    }
}
