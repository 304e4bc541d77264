/*
 * Handles a choice in the assessment popup. The first row sends an accepting assessment at once,
 * and any other row opens the reject-reason dialog instead.
 */
package app.home;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import quiz.FilterOptions;

class AssessItemClickListener implements AdapterView.OnItemClickListener {

    final QueDetailFragment owner;
    private final String params;

    AssessItemClickListener(QueDetailFragment queDetailFragment, String params) {
        this.owner = queDetailFragment;
        this.params = params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.assessPopup.dismiss();
        if (position == 0) {
            // Only one assessment request runs at a time: a still-running one is cancelled before
            // the new task replaces the shared field.
            if (this.owner.assessTask != null && this.owner.assessTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.owner.assessTask.cancel(true);
            }
            this.owner.assessTask = this.owner.new AssessTask(FilterOptions.scoreValues[position]);
            this.owner.assessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.params);
        } else {
            this.owner.showRejectDialog(position, this.params);
        }
    }
}
