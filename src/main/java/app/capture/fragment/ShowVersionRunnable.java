package app.capture.fragment;

import com.telviren.idg.sdk.R;

public class ShowVersionRunnable implements Runnable {
    public final ResultStatusFragment owner;
    public final String serverVersion;

    public ShowVersionRunnable(ResultStatusFragment owner, String serverVersion) {
        this.owner = owner;
        this.serverVersion = serverVersion;
    }

    @Override
    public void run() {
        // The format strings are expected to take one %s-style argument each.
        final String serverVer = String.format(owner.getString(R.string.ekyc_version_server), serverVersion);
        owner.tvVersionServer.setText(serverVer);
        String appVer = String.format(owner.getString(R.string.ekyc_version_sdk), "2.5.6.2");
        owner.tvVersionSdk.setText(appVer);
    }
}
