/*
 * Shared helpers for the capture fragments: a single replaceable toast, a one-second tap guard, a
 * temporary screen brightness boost with its restore, a host activity lookup, and an HTML notice
 * dialog whose button ends the process. raiseBrightness saves the system brightness into a field
 * that restoreBrightness later reads, so the two are meant to be called in that order.
 */
package app.capture.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import app.capture.activity.BaseDocumentActivity;

public class BaseCaptureFragment extends Fragment {
    public Toast toast;
    public long lastClickTime = 0;
    /**
     * Static, so every capture fragment instance shares one state value.
     */
    public static int currentFragmentState = SDKEnum.UIFragmentEnum.INIT.getValue();
    /**
     * System brightness on the 0–255 scale, saved by raiseBrightness; it stays 0 if never saved or
     * if the setting could not be read.
     */
    public int brightness = 0;

    public void showToast(String str) {
        // Cancels the toast still on screen so rapid messages replace one another instead of
        // queueing.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isDoubleClick() {
        boolean doubleClick = false;
        try {
            // lastClickTime moves only on an accepted click, so the window counts from the last
            // accepted one: taps at 5000, 5600 and 6100 ms give false, true, false.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                Log.d("IDG_BaseActivity", "double click");
                doubleClick = true;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doubleClick;
    }

    public void raiseBrightness() {
        if (getActivity() == null) return;
        int brightNess = 0;
        try {
            brightNess = (getActivity() != null) ?
                    Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) : 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightness = brightNess;

        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // Overrides brightness for this window only; the system setting read above is left
        // unchanged.
        layoutParams.screenBrightness = 0.8F;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    public void restoreBrightness() {
        if (getActivity() == null) return;
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // Converts the saved 0–255 value to the window's 0–1 scale, so 128 gives about 0.50.
        layoutParams.screenBrightness = brightness / 255.0F;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    public BaseDocumentActivity getHostActivity() {
        if (getActivity() instanceof BaseDocumentActivity) {
            return (BaseDocumentActivity) getActivity();
        }
        return null;
    }

    public void showHtmlDialog(String msg) {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.custom_dialog_show_toast, null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        TextView message = view.findViewById(R.id.text_message);
        Button btnYes = view.findViewById(R.id.btnYes);

        // Html.fromHtml with a mode flag exists from Android N onward; older releases use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            message.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
        else message.setText(Html.fromHtml(msg));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this notice also ends the whole process through System.exit.
                dialog.dismiss();
                System.exit(0);
            }
        });
    }
}
