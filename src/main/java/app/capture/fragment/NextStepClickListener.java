/*
 * On a click that is not a repeat, picks a guide video and shows it in a dialog that reports back
 * through the dialog's callback, and marks the guide as shown. A configured video takes priority
 * when changeTheme is on. Otherwise the language code selects a built-in video, with the variant
 * set by the multi-face mode. Any other language shows nothing and leaves guideShown unchanged.
 */
package app.capture.fragment;

import android.view.View;

import com.telviren.idg.sdk.utils.SDKEnum;

import app.capture.util.SdkUtils;
import app.capture.util.DialogUtils;
import app.capture.util.SdkConfig;

public class NextStepClickListener implements View.OnClickListener {
    public final SupportDialog owner;

    public NextStepClickListener(SupportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.isDoubleClick()) {
            return;
        }
        // Without a host activity the click does nothing, even though the branches below never use
        // it.
        if (owner.getHostActivity() != null) {
            // With changeTheme on, guideVideoPath itself is passed as the video.
            if (SdkConfig.changeTheme && !SdkUtils.isBlank(SdkConfig.guideVideoPath)) {
                owner.guideShown = true;
                DialogUtils.showVideoDialog(owner.getContext(), SdkConfig.guideVideoPath, owner.dialogCallback);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.VIETNAMESE.getValue())) {
                owner.guideShown = true;
                String video;
                // Any mode other than two angles, unknown values included, falls through to the
                // three-face video.
                if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                    video = "support_capture_2face";
                } else {
                    video = "support_capture_3face";
                }
                DialogUtils.showVideoDialog(owner.getContext(), video, owner.dialogCallback);
            } else if (!SdkUtils.isBlank(SdkConfig.languageCode) && SdkConfig.languageCode.equals(SDKEnum.LanguageEnum.ENGLISH.getValue())) {
                owner.guideShown = true;
                String video;
                if (SdkConfig.multiFaceAuthMode == SDKEnum.MultiFaceAuthenEnum.TWO_ANGLES.getValue()) {
                    video = "support_capture_2face_en";
                } else {
                    video = "support_capture_3face_en";
                }
                DialogUtils.showVideoDialog(owner.getContext(), video, owner.dialogCallback);
            }
        }
    }
}
