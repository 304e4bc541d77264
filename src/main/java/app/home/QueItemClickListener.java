/*
 * Opens the detail screen for the tapped question, passing the student, both layout heights and
 * the question's quiz id in the extras.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import model.QueItem;

import com.welverex.stu.QueDetailActivity;

class QueItemClickListener implements AdapterView.OnItemClickListener {

    final QueListFragment owner;

    QueItemClickListener(QueListFragment queListFragment) {
        this.owner = queListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.owner.getActivity(), QueDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginStuInfo", this.owner.stuInfo);
        bundle.putInt("menuHeight", this.owner.menuHeight);
        bundle.putInt("mainHeight", this.owner.mainHeight);
        // Position is one ahead of items, so tapping position 1 opens items[0]. The keys
        // loginStuInfo, mainHeight and quizid are the ones QueDetailFragment reads from its
        // arguments.
        bundle.putString("quizid", ((QueItem) this.owner.items.get(position - 1)).getQuizid());
        intent.putExtras(bundle);
        this.owner.startActivity(intent);
    }
}
