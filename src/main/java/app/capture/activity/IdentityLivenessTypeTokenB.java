/*
 * Gson type token describing BaseResultResponse<LivenessResult>, used to parse a liveness reply
 * with its payload type kept intact.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;

public class IdentityLivenessTypeTokenB extends TypeToken<BaseResultResponse<LivenessResult>> {
    public IdentityLivenessTypeTokenB(VnptFrontActivity activity) {
    }
}
