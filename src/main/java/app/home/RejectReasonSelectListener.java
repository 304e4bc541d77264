package app.home;

import android.content.DialogInterface;

class RejectReasonSelectListener implements DialogInterface.OnClickListener {

    final QueDetailFragment owner;

    RejectReasonSelectListener(QueDetailFragment queDetailFragment) {
        this.owner = queDetailFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // score value 0 belongs to the accepting choice, the reasons follow it
        this.owner.rejectIndex = i + 1;
    }
}
