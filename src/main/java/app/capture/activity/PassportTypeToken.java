/*
 * Gson type token for BaseResultResponse<Passport>, so a JSON reply is parsed with its passport
 * payload type kept.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.Passport;

public class PassportTypeToken extends TypeToken<BaseResultResponse<Passport>> {
    public PassportTypeToken(VnptOcrActivity activity) {
    }
}
