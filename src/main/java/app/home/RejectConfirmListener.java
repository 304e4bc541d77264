/*
 * Positive button of the reject-reason dialog. It sends a rejection through a new AssessTask,
 * using the score value picked by rejectIndex.
 */
package app.home;

import android.content.DialogInterface;
import android.os.AsyncTask;

import quiz.FilterOptions;

class RejectConfirmListener implements DialogInterface.OnClickListener {

    final QueDetailFragment owner;
    private final String params;

    RejectConfirmListener(QueDetailFragment queDetailFragment, String params) {
        this.owner = queDetailFragment;
        this.params = params;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // rejectIndex is read at confirm time, so the last reason tapped wins. A still-running
        // assessment is cancelled first.
        if (this.owner.assessTask != null && this.owner.assessTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.owner.assessTask.cancel(true);
        }
        this.owner.assessTask = this.owner.new AssessTask(FilterOptions.scoreValues[this.owner.rejectIndex]);
        this.owner.assessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.params);
    }
}
