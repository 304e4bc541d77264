/*
 * Stores the tapped quiz-type row index in the fragment's one-element pendingType array, then asks
 * the type adapter to redraw its rows.
 */
package app.home;

import android.view.View;
import android.widget.AdapterView;

class QuizTypeClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    QuizTypeClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        fragment.pendingType[0] = position;
        fragment.typeAdapter.notifyDataSetChanged();
    }
}
