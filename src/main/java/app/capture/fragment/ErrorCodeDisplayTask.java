/*
 * Runnable that fills QualityFragment's error code view with str_errorCode in red, but only while
 * the view is blank. Text that is already there is never overwritten.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

import app.capture.util.SdkUtils;

public class ErrorCodeDisplayTask implements Runnable {
    public final QualityFragment fragment;

    public ErrorCodeDisplayTask(QualityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (SdkUtils.isBlank(fragment.errorCodeView.getText().toString())) {
            fragment.errorCodeView.setText(fragment.getResources().getString((R.string.str_errorCode)));
            fragment.errorCodeView.setTextColor(fragment.getResources().getColor(R.color.md_red_600));
        }
    }

}
