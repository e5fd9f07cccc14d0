/*
 * Shows a title-less, non-cancelable dialog with a help image on a transparent window, optionally
 * given a background color from SdkConfig, and closed only by its button. The close handler
 * debounces clicks against the static SdkUtils.lastTimestamp, so an accepted click within the last
 * second blocks it. It creates and shows views, so it has to be run on the UI thread.
 */
package app.capture.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telviren.idg.sdk.R;

public final class HelpDialogTask implements Runnable {
    private final Context context;
    private final int imageResId;

    public HelpDialogTask(Context context, int imageResId) {
        this.context = context;
        this.imageResId = imageResId;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_support_v2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.bringToFront();
        ImageView bgHelp = dialog.findViewById(R.id.bgHelp);
        // Below API 16 neither the image nor the color is set, and bgHelp keeps what the layout
        // gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bgHelp.setImageResource(imageResId);
            // A negative helpColor is used as an ARGB color, since negative ints have the
            // high alpha bits set.
            if (SdkConfig.changeTheme && SdkConfig.helpColor < 0) {
                bgHelp.setBackgroundColor(SdkConfig.helpColor);
            }
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that come within one second of the previous one
                boolean isDoubleClick;
                try {
                    // Example: an accepted click at 5000 ms stores 5000. A click at 5600 is 600 ms
                    // later and is dropped without updating the stamp, so a click at 6100 passes.
                    if (SystemClock.elapsedRealtime() - SdkUtils.lastTimestamp < 1000L) {
                        Log.d("IDG_FunctionUtils", "double click");
                        isDoubleClick = true;
                    } else {
                        SdkUtils.lastTimestamp = SystemClock.elapsedRealtime();
                        isDoubleClick = false;
                    }
                } catch (Exception e) {
                    // Any failure here counts as a normal click, so the dialog can still close.
                    e.printStackTrace();
                    isDoubleClick = false;
                }
                if (isDoubleClick) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
