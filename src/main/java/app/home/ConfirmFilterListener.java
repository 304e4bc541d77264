/*
 * Handles the filter popup's OK button. It copies the pending grade, subject and type choices into
 * the fragment's committed indices and closes the popup. It then reloads the question list, which
 * reads those indices.
 */
package app.home;

import android.view.View;

class ConfirmFilterListener implements View.OnClickListener {
    final HomeFragment fragment;

    ConfirmFilterListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.gradeIndex = fragment.pendingGrade[0];
        fragment.subjectIndex = fragment.pendingSubject[0];
        fragment.typeIndex = fragment.pendingType[0];
        fragment.popupWindow.dismiss();
        fragment.loadQuestions();
    }
}
