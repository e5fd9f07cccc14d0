package app.capture.fragment;

import android.view.View;

import com.telviren.idg.sdk.utils.SDKEnum;

/**
 * Reports the identity card choice to the listener; clicks are ignored while no listener is set.
 */
public class IdentityCardClickListener implements View.OnClickListener {
    public final SelectDocumentFragment owner;

    public IdentityCardClickListener(SelectDocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null)
            owner.listener.onDocumentSelected(SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue());
    }
}
