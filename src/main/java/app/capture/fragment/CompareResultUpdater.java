/*
 * Runnable that parses a face-comparison JSON response with the fragment's Gson and writes one
 * outcome text into three result views: compare, passport and driver. The text starts as the raw
 * JSON. It is then replaced by the response's result text, a localized message from IdgApiClient,
 * or a fixed error string. The finally block gives the views green only for a match and red in
 * every other case, including when parsing throws.
 */
package app.capture.fragment;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;
import com.telviren.idg.sdk.model.CompareFaceObject;

import app.network.IdgApiClient;

public class CompareResultUpdater implements Runnable {
    public final String responseJson;
    public final ResultFragment2 fragment;

    public CompareResultUpdater(ResultFragment2 fragment, String responseJson) {
        this.fragment = fragment;
        this.responseJson = responseJson;
    }

    @Override
    public void run() {
        String errorMessage = responseJson;
        boolean success = false;
        try {
            // The anonymous TypeToken subclass keeps the full generic type for Gson; a plain class
            // literal would drop the CompareFaceObject parameter.
            BaseResultResponse<CompareFaceObject> response = fragment.gson.fromJson(responseJson, new TypeToken<BaseResultResponse<CompareFaceObject>>() {
            }.getType());
            // Gson returns null for empty input, and that case falls to the cannot-connect text
            // below.
            if (response != null) {
                // Only this exact message code counts as a completed comparison. Success also
                // needs msg to read MATCH in any letter case: "match" passes, "NO_MATCH" fails.
                if (response.getMessage() != null && response.getMessage().equals("IDG-00000000")) {
                    try {
                        errorMessage = response.getObject().getResult();
                        success = response.getObject().getMsg().toUpperCase().equals("MATCH");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = fragment.getResources().getString(R.string.other_errors_compare);
                    }

                } else if (response.getMessage() != null) {
                    // prefer the result text from the response, fall back to the message code lookup
                    try {
                        errorMessage = response.getObject().getResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when the object is absent; the message code is turned into text
                        // through the host activity.
                        errorMessage = IdgApiClient.getCompareErrorMessage(fragment.getHostActivity(), response.getMessage());
                    }

                } else {
                    // The response parsed but carries no message code, so only the generic compare
                    // error can be shown.
                    errorMessage = fragment.getResources().getString(R.string.other_errors_compare);
                }
            } else {
                errorMessage = fragment.getResources().getString(R.string.cannot_connect_server);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = fragment.getResources().getString(R.string.cannot_connect_server);
        } finally {
            // Runs on every path, so all three views always get both a colour and a text.
            if (success) {
                fragment.tv_compare_result.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
                fragment.tv_compare_result_passport.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
                fragment.tv_compare_result_driver.setTextColor(fragment.getResources().getColor(R.color.md_green_600));
            } else {
                fragment.tv_compare_result.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
                fragment.tv_compare_result_passport.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
                fragment.tv_compare_result_driver.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
            }
            fragment.tv_compare_result.setText(errorMessage);
            fragment.tv_compare_result_passport.setText(errorMessage);
            fragment.tv_compare_result_driver.setText(errorMessage);
        }
    }
}
