/*
 * Stores the tapped subject row index in the fragment's one-element pendingSubject array, then has
 * the subject adapter redraw so highlighting can follow the new index.
 */
package app.home;

import android.view.View;
import android.widget.AdapterView;

class SubjectClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    SubjectClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        fragment.pendingSubject[0] = position;
        fragment.subjectAdapter.notifyDataSetChanged();
    }
}
