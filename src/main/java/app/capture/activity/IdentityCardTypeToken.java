/*
 * Gson type token for BaseResultResponse<IdentityCard>, so Gson can build the identity card
 * payload with its full generic type.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.IdentityCard;

public class IdentityCardTypeToken extends TypeToken<BaseResultResponse<IdentityCard>> {
    public IdentityCardTypeToken(VnptOcrActivity activity) {
    }
}
