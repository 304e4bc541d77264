package app.home;

import android.widget.Toast;

class NoMoreRunnable implements Runnable {

    final QueListFragment owner;

    NoMoreRunnable(QueListFragment queListFragment) {
        this.owner = queListFragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.getActivity(), (CharSequence) "没有更多了", 1).show();
        this.owner.finishLoadMore();
        this.owner.listView.setPullLoadEnable(false);
    }
}
