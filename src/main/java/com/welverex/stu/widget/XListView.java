/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. The header sits in a container whose layout height is the amount currently
 * exposed. Dragging grows that height, and releasing past headerViewHeight starts a refresh that
 * lasts until stopRefresh. The footer stretches through its bottom padding when pulled up at the
 * end of the list. Releasing past PULL_LOAD_MORE_DELTA, or tapping the footer, starts a load that
 * lasts until stopLoadMore. The header row is added in the constructor, but the footer is only
 * added by setPullLoadEnable(true).
 */
package com.welverex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welverex.stu.R;

// 下拉刷新、上拉（或点击底部）加载更多的ListView；头部是第0行
public class XListView extends ListView {
    private static final float OFFSET_RATIO = 1.8f;   // 手指移动距离与头部/底部拉伸的比例
    private static final int PULL_LOAD_MORE_DELTA = 50;  // 上拉超过该距离松手加载更多

    private XListViewListener listener;
    /**
     * -1 means no drag is being tracked since the last release; onTouchEvent then takes the
     * current raw Y as the starting point.
     */
    private float lastY = -1;

    private LinearLayout headerView;
    View headerViewContent;
    /**
     * Package-visible, along with headerViewContent. Within this class it is only read, both as
     * the exposed height a pull must exceed to refresh and as the height held while refreshing.
     */
    int headerViewHeight;
    private View headerArrow;
    private View headerProgressBar;
    private TextView headerHintText;
    private TextView headerTimeText;
    private boolean refreshing = false;

    private View footerView;
    private View footerProgressBar;
    private TextView footerHintText;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        // 头部放在高度可变的容器中，底端对齐，容器高度即露出的高度（列表行本身自适应高度）
        View header = inflater.inflate(R.layout.xlistview_header, null);
        headerViewContent = header.findViewById(R.id.xlistview_header_content);
        headerArrow = header.findViewById(R.id.xlistview_header_arrow);
        headerProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
        headerHintText = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTimeText = (TextView) header.findViewById(R.id.xlistview_header_time);
        // Measuring with UNSPECIFIED gives the header's natural height, which becomes the fixed
        // height of the content inside the collapsible container.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        headerView.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, header.getMeasuredHeight()));
        LinearLayout headerRow = new LinearLayout(context);
        // The container starts at height 0, so the header is hidden until a pull grows it.
        headerRow.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header row at position 0 does not act as a clickable
        // list item.
        addHeaderView(headerRow, null, false);
        setHeaderState(false);
        getViewTreeObserver().addOnGlobalLayoutListener(new HeaderHeightUpdater(this));

        footerView = inflater.inflate(R.layout.xlistview_footer, null);
        footerProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerHintText = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerView.setOnClickListener(new FooterClickListener(this));
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    // 开启或关闭加载更多（关闭时不显示底部）
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Resetting pullLoading drops any load in progress, so a later stopLoadMore does nothing.
        pullLoading = false;
        setFooterState(false);
        // The footer count check stops the footer from being added twice when enable is called
        // repeatedly.
        if (enable && getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        } else if (!enable) {
            removeFooterView(footerView);
        }
    }

    public void stopRefresh() {
        // The header only collapses if a refresh was actually running, so a stray call does not
        // shrink a header the user is dragging.
        if (refreshing) {
            refreshing = false;
            setHeaderState(false);
            setHeaderVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        headerTimeText.setText(time);
    }

    void onFooterClick() {
        startLoadMore();
    }

    private void startLoadMore() {
        // Footer taps and releases are ignored while loading is disabled or already running, so
        // onLoadMore fires once per load.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerProgressBar.setVisibility(View.VISIBLE);
        footerHintText.setVisibility(View.GONE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ACTION_DOWN never reached this view, the first move would otherwise measure its delta
        // from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int headerHeight = headerView.getLayoutParams().height;
                // The header only changes while the first row is showing and either part of it is
                // already exposed or the finger moves down; this lets an exposed header shrink
                // again on an upward drag.
                if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    // 下拉头部
                    setHeaderVisibleHeight((int) (headerHeight + deltaY / OFFSET_RATIO));
                    if (!refreshing) {
                        setHeaderState(headerView.getLayoutParams().height > headerViewHeight);
                    }
                    // Holds the list at the header row so the list does not scroll while the
                    // header stretches.
                    setSelection(0);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && (footerView.getPaddingBottom() > 0 || deltaY < 0)) {
                    // 上拉底部
                    int bottom = Math.max(0, (int) (footerView.getPaddingBottom() - deltaY / OFFSET_RATIO));
                    footerView.setPadding(0, 0, 0, bottom);
                    setFooterState(bottom > PULL_LOAD_MORE_DELTA);
                }
                break;
            case MotionEvent.ACTION_UP:  // 松手
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A release refreshes only if no refresh is running and the exposed height
                    // passes headerViewHeight. Calling setHeaderState after setting refreshing
                    // switches the header to its loading look.
                    if (!refreshing && headerView.getLayoutParams().height > headerViewHeight) {
                        refreshing = true;
                        setHeaderState(false);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // Snaps the header to its full content height while refreshing, and hides it
                    // otherwise.
                    setHeaderVisibleHeight(refreshing ? headerViewHeight : 0);
                }
                // The padding still holds the stretched amount here, so this check must come
                // before the reset below.
                if (footerView.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                footerView.setPadding(0, 0, 0, 0);
                break;
        }
        // Every event is still passed on, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Clamped at 0 because an upward drag can make the computed height negative.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    // 头部提示：正在刷新 / 松开刷新(ready) / 下拉刷新
    private void setHeaderState(boolean ready) {
        // The progress bar replaces the arrow while refreshing, and refreshing takes priority over
        // ready in the hint text. In the ready state the arrow is rotated 180 degrees.
        headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
        headerProgressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
        headerArrow.setRotation(ready ? 180 : 0);
        headerHintText.setText(refreshing ? R.string.xlistview_header_hint_loading
                : ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    // 底部提示：松开载入更多(ready) / 查看更多
    private void setFooterState(boolean ready) {
        // The progress bar is always hidden and the hint shown, which also ends the loading look
        // that startLoadMore sets.
        footerProgressBar.setVisibility(View.INVISIBLE);
        footerHintText.setVisibility(View.VISIBLE);
        footerHintText.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    public interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }
}
