/*
 * Records a tapped grade cell as the pending grade and redraws the grade grid. Its adapter reads
 * the same array, so the highlight moves, but nothing changes in the query until OK.
 */
package app.home;

import android.view.View;
import android.widget.AdapterView;

class GradeClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    GradeClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        fragment.pendingGrade[0] = position;
        fragment.gradeAdapter.notifyDataSetChanged();
    }
}
