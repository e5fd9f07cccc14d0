/*
 * Shows two kinds of dialog: an OK/Cancel confirmation that passes each button click to a
 * ConfirmDialogListener, and a looping raw-resource video that only its close button dismisses.
 * The video path shares three statics with VideoDialogTask. mDialog holds the latest video dialog.
 * Both guide flags drop to false when a video dialog is shown and turn true together on close,
 * just before onVideoClosed runs.
 */
package app.capture.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telviren.idg.sdk.R;

public class DialogUtils {
    /**
     * Nothing clears this field, so after a close it still points at the dismissed dialog; it is
     * null until the first video dialog.
     */
    public static AlertDialog mDialog;
    public static boolean onCloseVideoSupportGuide = false;
    public static boolean showVideoSupportGuide = false;

    /**
     * Back press or an outside tap cancels this dialog without calling either listener method. A
     * button click dismisses the dialog first, then calls back, with no null check on
     * dialogListener.
     */
    public static void showConfirmDialog(Context activity, String title, String msg, ConfirmDialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dialogListener.onPositiveClick();
                    }
                })
                .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dialogListener.onNegativeClick();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only once show() has built the views, so the coloring must
        // come after show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (positiveButton != null && negativeButton != null) {
            positiveButton.setTextColor(activity.getResources().getColor(R.color.color_blue));
            negativeButton.setTextColor(activity.getResources().getColor(R.color.color_gray));
        }
    }

    /**
     * context must be an Activity or the cast throws. runOnUiThread runs the block at once when
     * already on the UI thread and posts it otherwise.
     */
    public static void showVideoDialog(Context context, String name, VideoDialogListener listener) {
        ((Activity) context).runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_support_video, null);
            builder.setView(view);
            builder.setCancelable(false);

            VideoView videoView = view.findViewById(R.id.videoView);
            FrameLayout placeholder = view.findViewById(R.id.placeholder);
            // For name "guide" this builds an android.resource URI for the app package ending in
            // /raw/guide; name is the raw entry without its file extension.
            String pathUri = "android.resource://" + context.getPackageName() + "/raw/" + name;
            videoView.setVideoURI(Uri.parse(pathUri));

            videoView.setDrawingCacheEnabled(true);
            // Preparation is asynchronous, so start() below may be called first; VideoView then
            // begins playback once it is prepared.
            videoView.setOnPreparedListener(mp -> {
                // Now it's time to remove the blank cover.
                placeholder.setVisibility(View.GONE);
                mp.setLooping(true); // to play the video infinitely
            });
            videoView.start();

            ImageView btnClose = view.findViewById(R.id.btnClose);
            btnClose.bringToFront();
            // mDialog tracks the dialog created last; each close button dismisses its own dialog.
            AlertDialog dialog = builder.create();
            mDialog = dialog;
            mDialog.show();
            // A new guide is neither closed nor seen through yet.
            onCloseVideoSupportGuide = false;
            showVideoSupportGuide = false;
            btnClose.setOnClickListener(v -> {
                dialog.dismiss();
                // Closed by the user: seen through, so onStart does not show it again.
                onCloseVideoSupportGuide = true;
                showVideoSupportGuide = true;
                listener.onVideoClosed();
            });
        });
    }

    public interface ConfirmDialogListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    public interface VideoDialogListener {
        void onVideoClosed();
    }
}
