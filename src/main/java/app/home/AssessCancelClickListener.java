/*
 * Closes the assessment popup of a QueDetailFragment when its cancel button is tapped, without
 * sending any assessment.
 */
package app.home;

import android.view.View;

class AssessCancelClickListener implements View.OnClickListener {

    final QueDetailFragment owner;

    AssessCancelClickListener(QueDetailFragment queDetailFragment) {
        this.owner = queDetailFragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.assessPopup.dismiss();
    }
}
