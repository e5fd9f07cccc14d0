/*
 * Fills the two version labels: the server version passed in, and a fixed SDK version string, each
 * put into its own format resource.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

public class ShowVersionRunnable implements Runnable {
    public final ResultFragment2 owner;
    public final String serverVersion;

    public ShowVersionRunnable(ResultFragment2 owner, String serverVersion) {
        this.owner = owner;
        this.serverVersion = serverVersion;
    }

    @Override
    public void run() {
        // Each format resource needs one placeholder, since String.format ignores extra arguments
        // and the value would not appear.
        final String serverVer = String.format(owner.getString(R.string.ekyc_version_server), serverVersion);
        owner.tv_version_server.setText(serverVer);
        String appVer = String.format(owner.getString(R.string.ekyc_version_sdk), "2.5.6.2");
        owner.tv_version_sdk.setText(appVer);
    }
}
