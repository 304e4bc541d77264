/*
 * Negative button of the reject-reason dialog. It closes the dialog without sending an assessment
 * and leaves rejectIndex as it was.
 */
package app.home;

import android.content.DialogInterface;

class RejectCancelListener implements DialogInterface.OnClickListener {

    final QueDetailFragment owner;

    RejectCancelListener(QueDetailFragment queDetailFragment) {
        this.owner = queDetailFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
