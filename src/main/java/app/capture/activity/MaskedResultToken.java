/*
 * Gson type token for BaseResultResponse<MaskedObject>, letting Gson parse the reply with its
 * generic payload type kept intact.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.MaskedObject;

public class MaskedResultToken extends TypeToken<BaseResultResponse<MaskedObject>> {
    public MaskedResultToken(VnptPortraitActivity activity) {
    }
}
