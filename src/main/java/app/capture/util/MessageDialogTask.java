/*
 * Shows a dialog with an HTML message in a custom layout, whose only button dismisses it and ends
 * the whole process with System.exit(0). Outside taps are ignored, but the dialog stays cancelable
 * by back press, which closes it without exiting.
 */
package app.capture.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telviren.idg.sdk.R;

public final class MessageDialogTask implements Runnable {
    private final Activity activity;
    private final String message;

    public MessageDialogTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.custom_dialog_show_toast, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView txtMessage = view.findViewById(R.id.text_message);
        Button btnYes = view.findViewById(R.id.btnYes);
        // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the one-argument
        // legacy overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtMessage.setText(Html.fromHtml(message));
        }
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            // Ends the whole app process at once, so no lifecycle callbacks run afterwards.
            System.exit(0);
        });
    }
}
