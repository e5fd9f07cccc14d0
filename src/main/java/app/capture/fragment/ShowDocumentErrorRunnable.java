/*
 * Writes the document-photo message in red to the ID, passport and driver error views, with no
 * condition.
 */
package app.capture.fragment;

import com.telviren.idg.sdk.R;

public class ShowDocumentErrorRunnable implements Runnable {
    public final ResultFragment2 owner;

    public ShowDocumentErrorRunnable(ResultFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tvError.setText(owner.getResources().getString(R.string.document_photo));
        owner.tvError.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        // The fragment's getString gives the same string as getResources().getString, and both
        // forms are used here.
        owner.tvErrorPassport.setText(owner.getString(R.string.document_photo));
        owner.tvErrorPassport.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        owner.tvErrorDriver.setText(owner.getString(R.string.document_photo));
        owner.tvErrorDriver.setTextColor(owner.getResources().getColor(R.color.md_red_600));
    }
}
