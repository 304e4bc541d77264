/*
 * Retry action for the empty text in QueDetailFragment. It hides the text, re-enables the loading
 * dialog through firstLoad and reloads the question.
 */
package app.home;

import android.view.View;

class QueDetailRetryListener implements View.OnClickListener {

    final QueDetailFragment.QuesInfoTask owner;

    QueDetailRetryListener(QueDetailFragment.QuesInfoTask quesInfoTask) {
        this.owner = quesInfoTask;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.emptyView.setVisibility(View.GONE);
        this.owner.fragment.firstLoad = true;
        this.owner.fragment.onRefresh();
    }
}
