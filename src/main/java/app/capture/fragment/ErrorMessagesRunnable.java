/*
 * Appends one line for each failed check to the quality fragment's message view and turns the text
 * red, as a task for the UI thread. A birth date, gender or post code mismatch suppresses the
 * edit-required and not-valid lines. An invalid birth date is still appended but does not suppress
 * them. Each message goes after the text already shown, so running the task twice repeats its
 * lines.
 */
package app.capture.fragment;

import android.annotation.SuppressLint;

import com.telviren.idg.sdk.R;

public class ErrorMessagesRunnable implements Runnable {
    public final QualityFragment owner;
    public final boolean dobMismatch;
    public final boolean genderMismatch;
    public final boolean postCodeMismatch;
    public final boolean invalidDob;
    public final boolean editRequired;
    public final boolean notValid;

    public ErrorMessagesRunnable(QualityFragment owner, boolean dobMismatch, boolean genderMismatch, boolean postCodeMismatch, boolean invalidDob, boolean editRequired, boolean notValid) {
        this.owner = owner;
        this.dobMismatch = dobMismatch;
        this.genderMismatch = genderMismatch;
        this.postCodeMismatch = postCodeMismatch;
        this.invalidDob = invalidDob;
        this.editRequired = editRequired;
        this.notValid = notValid;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        // Only the three mismatch flags clear this. For example, with invalidDob and notValid true
        // and no mismatch, both the invalid-date line and the not-valid line appear.
        boolean allValid = true;
        if (dobMismatch) {
            allValid = false;
            // Reading the current text each time keeps earlier lines, so messages stack in flag
            // order, and the leading newline also comes before the first message.
            String content = owner.messageView.getText().toString();
            content += "\n" + owner.getString(R.string.id_not_match_dob);
            owner.messageView.setText(content);
            owner.messageView.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        }
        if (genderMismatch) {
            allValid = false;
            String content = owner.messageView.getText().toString();
            content += "\n" + owner.getString(R.string.id_not_match_gender);
            owner.messageView.setText(content);
            owner.messageView.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        }
        if (postCodeMismatch) {
            allValid = false;
            String content = owner.messageView.getText().toString();
            content += "\n" + owner.getString(R.string.id_not_match_post_code);
            owner.messageView.setText(content);
            owner.messageView.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        }
        // Unlike the three checks above, this one leaves allValid set.
        if (invalidDob) {
            String content = owner.messageView.getText().toString();
            content += "\n" + owner.getString(R.string.invalid_dob);
            owner.messageView.setText(content);
            owner.messageView.setTextColor(owner.getResources().getColor(R.color.md_red_600));
        }
        // Edit-required and not-valid are reported only when no field mismatched.
        if (allValid) {
            if (editRequired) {
                String content = owner.messageView.getText().toString();
                content += "\n" + owner.getString(R.string.id_edit);
                owner.messageView.setText(content);
                owner.messageView.setTextColor(owner.getResources().getColor(R.color.md_red_600));
            }
            if (notValid) {
                String content = owner.messageView.getText().toString();
                content += "\n" + owner.getString(R.string.id_not_valid);
                owner.messageView.setText(content);
                owner.messageView.setTextColor(owner.getResources().getColor(R.color.md_red_600));
            }
        }
    }
}
