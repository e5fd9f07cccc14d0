/*
 * Gson type token for BaseResultResponse<LivenessResult>, so the portrait liveness reply is parsed
 * into its generic payload type.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.LivenessResult;

public class LivenessResultToken extends TypeToken<BaseResultResponse<LivenessResult>> {
    public LivenessResultToken(VnptPortraitActivity activity) {
    }
}
