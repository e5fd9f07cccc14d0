package app.capture.activity;

import com.google.gson.Gson;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;

import app.network.IdgApiClient;

/**
 * Shows the compare outcome on the portrait screen, as CompareResultUpdater does on the result
 * screen: the service's result text, else the message code's compare error, else (no or broken
 * answer) the connection error.
 */
public class PortraitUpdateTask implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitUpdateTask(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The task runs later than it was posted; if no portrait fragment exists by then, nothing
        // is shown.
        if (activity.portraitFragment == null) {
            return;
        }
        // This default stays when the answer is null, cannot be parsed, or holds neither a result
        // nor a message.
        String text = activity.getString(R.string.cannot_connect_server);
        try {
            // Gson returns null for a null compareResult and throws JsonSyntaxException on broken
            // JSON. The catch below keeps the connection error text in that case.
            BaseResultResponse<CompareFaceObject> response = new Gson().fromJson(activity.compareResult,
                    new PortraitCompareResultType(activity).getType());
            if (response != null && response.getObject() != null && response.getObject().getResult() != null) {
                text = response.getObject().getResult();
            } else if (response != null && response.getMessage() != null) {
                text = IdgApiClient.getCompareErrorMessage(activity, response.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.portraitFragment.showToast(text);
    }
}
