/*
 * Click handler for the military card option. It passes the MILITARY_CARD type value to
 * SelectDocumentListener; when no listener is set, the click is ignored.
 */
package app.capture.fragment;

import android.view.View;

import com.telviren.idg.sdk.utils.SDKEnum;

public class MilitaryCardClickListener implements View.OnClickListener {
    public final SelectDocumentFragment owner;

    public MilitaryCardClickListener(SelectDocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null)
            owner.listener.onDocumentSelected(SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue());
    }
}
