/*
 * Parses a server JSON reply and marks adding the face as successful on the ID, passport and
 * driver views only when the message equals the fixed success code. Every other outcome calls the
 * fragment's failure display.
 */
package app.capture.fragment;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.BaseResultResponse;

public class ParseResponseRunnable implements Runnable {
    public final ResultFragment2 owner;
    public final String json;

    public ParseResponseRunnable(ResultFragment2 owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        // This starts false, so a parse exception, a null result or an empty message all lead to
        // the failure branch.
        boolean isSuccess = false;
        try {
            BaseResultResponse result = owner.gson.fromJson(json, new TypeToken<BaseResultResponse>() {
            }.getType());
            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                isSuccess = result.getMessage().equals("IDG-00000000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Being in finally, one of the two displays still runs after a caught parse exception.
            if (isSuccess) {
                owner.tv_add_face_id.setText(owner.getResources().getString(R.string.ekyc_add_face_success));
                owner.tv_add_face_id.setTextColor(owner.getResources().getColor(R.color.md_green_600));
                owner.tv_add_face_passport.setText(owner.getResources().getString(R.string.ekyc_add_face_success));
                owner.tv_add_face_passport.setTextColor(owner.getResources().getColor(R.color.md_green_600));
                owner.tv_add_face_driver.setText(owner.getResources().getString(R.string.ekyc_add_face_success));
                owner.tv_add_face_driver.setTextColor(owner.getResources().getColor(R.color.md_green_600));
            } else {
                owner.showAddFaceFail();
            }
        }
    }
}
