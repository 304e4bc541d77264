/*
 * Click handler for a footer view that forwards every click to the owning XListView's
 * onFooterClick.
 */
package com.welverex.stu.widget;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final XListView listView;

    FooterClickListener(XListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.onFooterClick();
    }
}
