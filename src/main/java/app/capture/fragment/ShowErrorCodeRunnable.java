/*
 * When show is true, writes the error-code message in red to the ID, passport and driver error
 * views. When it is false nothing changes, so the earlier text stays.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

public class ShowErrorCodeRunnable implements Runnable {
    public final ResultFragment2 owner;
    public final boolean show;

    public ShowErrorCodeRunnable(ResultFragment2 owner, boolean show) {
        this.owner = owner;
        this.show = show;
    }

    @Override
    public void run() {
        // The fragment must be attached, because getResources and getString read from its host
        // context.
        if (show) {
            owner.tvError.setText(owner.getResources().getString(R.string.str_errorCode));
            owner.tvError.setTextColor(owner.getResources().getColor(R.color.md_red_600));
            owner.tvErrorPassport.setText(owner.getString(R.string.str_errorCode));
            owner.tvErrorPassport.setTextColor(owner.getResources().getColor(R.color.md_red_600));
            owner.tvErrorDriver.setText(owner.getString(R.string.str_errorCode));
            owner.tvErrorDriver.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        }
    }
}
