/*
 * A Gson type token: because the subclass fixes the type argument, getType returns the full
 * parameterized response type, which PortraitUpdateTask uses to parse compareResult.
 */
package app.capture.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;

/**
 * Keeps BaseResultResponse<CompareFaceObject> available to Gson at runtime.
 */
public class PortraitCompareResultType extends TypeToken<BaseResultResponse<CompareFaceObject>> {
    public PortraitCompareResultType(VnptPortraitActivity activity) {
    }
}
