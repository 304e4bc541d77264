/*
 * An ImageView subclass with no behaviour of its own; both constructors only hand the context and
 * XML attributes to ImageView.
 */
package com.welverex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// 列表和布局中显示网络图片的ImageView
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
