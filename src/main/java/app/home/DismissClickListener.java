/*
 * Dialog button handler for MoreFragment that simply closes the dialog it was attached to and
 * takes no other action.
 */
package app.home;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final MoreFragment owner;

    DismissClickListener(MoreFragment moreFragment) {
        this.owner = moreFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
