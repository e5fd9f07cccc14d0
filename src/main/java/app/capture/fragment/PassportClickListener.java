/*
 * Click handler for the passport option. It passes the PASSPORT type value to
 * SelectDocumentListener; when no listener is set, the click is ignored.
 */
package app.capture.fragment;

import android.view.View;

import com.telviren.idg.sdk.utils.SDKEnum;

public class PassportClickListener implements View.OnClickListener {
    public final SelectDocumentFragment owner;

    public PassportClickListener(SelectDocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null)
            owner.listener.onDocumentSelected(SDKEnum.DocumentTypeEnum.PASSPORT.getValue());
    }
}
