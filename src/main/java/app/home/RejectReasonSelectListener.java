/*
 * Records which reject reason is selected in the dialog, storing it on the fragment for the
 * confirm button to read.
 */
package app.home;

import android.content.DialogInterface;

class RejectReasonSelectListener implements DialogInterface.OnClickListener {

    final QueDetailFragment owner;

    RejectReasonSelectListener(QueDetailFragment queDetailFragment) {
        this.owner = queDetailFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // score value 0 belongs to the accepting choice, the reasons follow it
        this.owner.rejectIndex = which + 1;
    }
}
