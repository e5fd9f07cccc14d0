/*
 * Does the same work as DialogUtils.showVideoDialog, but as a Runnable with no thread hop. It
 * shows a non-cancelable dialog that loops a raw-resource video and records it in
 * DialogUtils.mDialog. Showing resets both DialogUtils guide flags to false. The close button
 * dismisses this dialog, sets both flags to true and calls the listener. The caller must run it on
 * the UI thread and pass a non-null listener.
 */
package app.capture.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telviren.idg.sdk.R;

public final class VideoDialogTask implements Runnable {
    private final Context context;
    private final String videoName;
    private final DialogUtils.VideoDialogListener listener;

    public VideoDialogTask(Context context, String videoName, DialogUtils.VideoDialogListener listener) {
        this.context = context;
        this.videoName = videoName;
        this.listener = listener;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_support_video, null);
        builder.setView(view);
        builder.setCancelable(false);

        VideoView videoView = view.findViewById(R.id.videoView);
        FrameLayout placeholder = view.findViewById(R.id.placeholder);
        // videoName is a raw resource entry without its extension, e.g. "intro" gives an
        // android.resource URI for this package ending in /raw/intro.
        String pathUri = "android.resource://" + context.getPackageName() + "/raw/" + videoName;
        videoView.setVideoURI(Uri.parse(pathUri));

        videoView.setDrawingCacheEnabled(true);
        // The placeholder covers the view until the player is prepared; looping then keeps the
        // video playing until the user closes the dialog.
        videoView.setOnPreparedListener(mp -> {
            // Now it's time to remove the blank cover.
            placeholder.setVisibility(View.GONE);
            mp.setLooping(true); // to play the video infinitely
        });
        videoView.start();

        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.bringToFront();
        // Stored in the shared static field so other code can dismiss it; the close button
        // dismisses this dialog itself.
        AlertDialog dialog = builder.create();
        DialogUtils.mDialog = dialog;
        DialogUtils.mDialog.show();
        DialogUtils.onCloseVideoSupportGuide = false;
        DialogUtils.showVideoSupportGuide = false;
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
            DialogUtils.onCloseVideoSupportGuide = true;
            DialogUtils.showVideoSupportGuide = true;
            listener.onVideoClosed();
        });
    }
}
