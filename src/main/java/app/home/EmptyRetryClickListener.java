/*
 * Retry action for the empty-list text in QueListFragment. It hides the text and reloads from the
 * first page.
 */
package app.home;

import android.view.View;

class EmptyRetryClickListener implements View.OnClickListener {

    final QueListFragment.QuesListTask owner;

    EmptyRetryClickListener(QueListFragment.QuesListTask quesListTask) {
        this.owner = quesListTask;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.emptyView.setVisibility(View.GONE);
        // Makes the reload show the loading dialog again, as the initial load did.
        this.owner.fragment.firstLoad = true;
        this.owner.fragment.onRefresh();
    }
}
