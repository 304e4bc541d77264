/*
 * Once the avatar view has been laid out, sets the fragment's avatar loader to 150 by 150 and
 * loads the logged-in student's avatar into that view.
 */
package app.home;

import android.view.ViewTreeObserver;

class AvatarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MoreFragment fragment;

    AvatarLayoutListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.avatarLoader.setImageSize(150, 150);
        fragment.avatarLoader.loadImage(fragment.loginInfo.getAvatar(), fragment.avatarView);
    }
}
