/*
 * When show is false, sets the error-code text in red on the ID, passport and driver error views.
 * When show is true, it leaves them as they are.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

public class HideErrorCodeRunnable implements Runnable {
    public final ResultFragment2 owner;
    public final boolean show;

    public HideErrorCodeRunnable(ResultFragment2 owner, boolean show) {
        this.owner = owner;
        this.show = show;
    }

    @Override
    public void run() {
        // These are the same three updates as the show task, but they run on the opposite value of
        // the flag.
        if (!show) {
            owner.tvError.setText(owner.getResources().getString(R.string.str_errorCode));
            owner.tvError.setTextColor(owner.getResources().getColor(R.color.md_red_600));
            owner.tvErrorPassport.setText(owner.getString(R.string.str_errorCode));
            owner.tvErrorPassport.setTextColor(owner.getResources().getColor(R.color.md_red_600));
            owner.tvErrorDriver.setText(owner.getString(R.string.str_errorCode));
            owner.tvErrorDriver.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        }
    }
}
