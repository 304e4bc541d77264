/*
 * Forwards a tap on MoreFragment's menu list to onMenuItemClick, passing the raw row position
 * unchanged so the fragment decides what each row does.
 */
package app.home;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {

    final MoreFragment owner;

    ListItemClickListener(MoreFragment moreFragment) {
        this.owner = moreFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.onMenuItemClick(position);
    }
}
