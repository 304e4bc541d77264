/*
 * Forwards taps on a TitleView's right-side control to the owning HomeFragment, which then shows
 * its popup.
 */
package app.home;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class OpenPopupListener implements TitleView.OnTitleRightClickListener {
    final HomeFragment fragment;

    OpenPopupListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRightClick(View v) {
        fragment.showPopup();
    }
}
