/*
 * Click handler that calls MoreFragment's openUserInfo; it performs no refresh of its own.
 */
package app.home;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final MoreFragment owner;

    RefreshClickListener(MoreFragment moreFragment) {
        this.owner = moreFragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.openUserInfo();
    }
}
