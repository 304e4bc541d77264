/*
 * Runs after a delay when QueListFragment has no further pages. It shows a toast, ends the
 * load-more state and turns off pull-to-load.
 */
package app.home;

import android.widget.Toast;

class NoMoreRunnable implements Runnable {

    final QueListFragment owner;

    NoMoreRunnable(QueListFragment queListFragment) {
        this.owner = queListFragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.getActivity(), "没有更多了", Toast.LENGTH_LONG).show();
        this.owner.finishLoadMore();
        this.owner.listView.setPullLoadEnable(false);
    }
}
