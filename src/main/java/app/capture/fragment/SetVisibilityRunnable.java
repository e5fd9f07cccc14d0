/*
 * Switches the portrait screen between camera and captured preview. True hides the camera and
 * shows the preview and the action view, and false reverses both.
 */
package app.capture.fragment;

import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

public class SetVisibilityRunnable implements Runnable {
    public final PortraitFragment owner;
    public final boolean visible;

    public SetVisibilityRunnable(PortraitFragment owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void run() {
        if (this.visible) {
            owner.cameraLayout.setVisibility(View.GONE);
            owner.previewLayout.setVisibility(View.VISIBLE);
            owner.actionView.setVisibility(View.VISIBLE);
        } else {
            owner.cameraLayout.setVisibility(View.VISIBLE);
            owner.previewLayout.setVisibility(View.GONE);
            // The action view becomes invisible rather than gone, so it keeps its space in the
            // layout while the camera shows.
            owner.actionView.setVisibility(View.INVISIBLE);
        }
    }
}
