/*
 * Click handler that shows the face-capture guide by posting a HelpDialogTask to the host
 * activity's UI thread. The guide image is chosen by SdkConfig.languageCode.
 */
package app.capture.fragment;

import android.view.View;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.capture.util.SdkUtils;
import app.capture.util.HelpDialogTask;
import app.capture.util.SdkConfig;

public class GuideImageClickListener implements View.OnClickListener {
    public final PortraitFragment owner;

    public GuideImageClickListener(PortraitFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.getHostActivity() != null) {
            // Vietnamese gets guide_face_standard and English gets guide_face_standard_en. A blank
            // code, any other language, or no host activity means no dialog appears.
            if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                owner.getHostActivity().runOnUiThread(new HelpDialogTask(owner.getHostActivity(), R.drawable.guide_face_standard));

            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                owner.getHostActivity().runOnUiThread(new HelpDialogTask(owner.getHostActivity(), R.drawable.guide_face_standard_en));
            }
        }
    }
}
