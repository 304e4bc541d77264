/*
 * Measures the list view's header once layout completes, storing the header content height in the
 * XListView field, then unregisters.
 */
package com.welverex.stu.widget;

import android.view.ViewTreeObserver;

class HeaderHeightUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
    final XListView listView;

    HeaderHeightUpdater(XListView listView) {
        this.listView = listView;
    }

    @Override
    public void onGlobalLayout() {  // 获取头部布局的高度
        listView.headerViewHeight = listView.headerViewContent.getHeight();
        // Removing itself makes this run only on the first layout pass, not on every later
        // relayout.
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
