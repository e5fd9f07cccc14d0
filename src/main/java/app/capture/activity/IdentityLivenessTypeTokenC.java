/*
 * Gson type token for BaseResultResponse<LivenessResult>; the subclass carries the full generic
 * type that Gson needs to parse it.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;

public class IdentityLivenessTypeTokenC extends TypeToken<BaseResultResponse<LivenessResult>> {
    public IdentityLivenessTypeTokenC(VnptFrontActivity activity) {
    }
}
