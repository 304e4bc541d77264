/*
 * Decides what a tap on a row of the question detail list does. The choice depends on the
 * question's status, whether the current student asked it, and which row was tapped.
 */
package app.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import model.QueDetailItem;

class QueDetailItemClickListener implements AdapterView.OnItemClickListener {

    final QueDetailFragment owner;

    QueDetailItemClickListener(QueDetailFragment queDetailFragment) {
        this.owner = queDetailFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are one ahead of item indexes (index 0 shows at position 1). A question
        // status of -1 blocks every action with a closed-question toast.
        if (((QueDetailItem) this.owner.items.get(0)).getStatus().equals("-1")) {
            Toast.makeText(this.owner.getActivity(), "该问题因超时已关闭", Toast.LENGTH_SHORT).show();
        } else if (this.owner.stuInfo.getUid().equals(((QueDetailItem) this.owner.items.get(0)).getUid())) {
            // For the asker, position 1 is the question itself and reports solved for status 1,
            // pending otherwise. The last position (for example 3 with three items) opens the
            // assessment popup, but only while canAssess holds.
            if (position == 1) {
                if (((QueDetailItem) this.owner.items.get(position - 1)).getStatus().equals("1")) {
                    Toast.makeText(this.owner.getActivity(), "该问题已解决", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.owner.getActivity(), "该问题正在为您解决中", Toast.LENGTH_SHORT).show();
                }
            } else if (position == this.owner.items.size()) {
                if (this.owner.canAssess) {
                    this.owner.showAssessPopup(((QueDetailItem) this.owner.items.get(position - 1)).getUid());
                } else {
                    Toast.makeText(this.owner.getActivity(), "您已评价过该回答", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.owner.getActivity(), "您已评价过该回答", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.owner.getActivity(), "该问题不是您的提问，暂时无法评价，感兴趣可以收藏该问题。", Toast.LENGTH_SHORT).show();
        }
    }
}
