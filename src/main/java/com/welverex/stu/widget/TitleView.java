/*
 * Builds a title bar from the titleview layout, with a left image button, a centre title text and
 * a right image button. Both buttons start hidden and only appear once setLeftButton or
 * setRightButton gives them an image and a listener. One shared click listener routes each tap to
 * whichever of the two listener interfaces has been set. The size setters work through this view's
 * own layout params.
 */
package com.welverex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.stu.R;

// 标题栏：左按钮、标题、右按钮，按钮在设置之前不显示
public class TitleView extends FrameLayout {
    private View titleLayout;
    private ImageView leftButton;
    private TextView titleText;
    private ImageView rightButton;
    private LeftClickListener leftClickListener;
    private OnTitleRightClickListener rightClickListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.titleview, this, true);
        titleLayout = findViewById(R.id.title_layout);
        leftButton = (ImageView) findViewById(R.id.titleview_image_leftbutton);
        titleText = (TextView) findViewById(R.id.titleview_titletext);
        rightButton = (ImageView) findViewById(R.id.titleview_image_rightbutton);
        // INVISIBLE hides the buttons but keeps their space in the layout.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        ButtonClickListener clickListener = new ButtonClickListener();
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleTextSize(float size) {
        titleText.setTextSize(size);
    }

    // 设置标题栏的宽和高（像素，或LayoutParams.MATCH_PARENT）
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has a parent there are no layout params, so new ones are made; otherwise
        // the existing params keep their subclass type.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setColorAndHeight(int color, int height) {
        titleLayout.setBackgroundColor(color);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Keeps the current width and changes only the height; with no layout params yet, the
        // width falls back to MATCH_PARENT.
        setSize(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width, height);
    }

    public void setLeftButton(int drawable, LeftClickListener listener) {
        leftButton.setImageResource(drawable);
        leftButton.setVisibility(View.VISIBLE);
        leftClickListener = listener;
    }

    public void setRightButton(int drawable, OnTitleRightClickListener listener) {
        rightButton.setImageResource(drawable);
        rightButton.setVisibility(View.VISIBLE);
        rightClickListener = listener;
    }

    // 只换右按钮的图片（如收藏状态）
    public void setImageRightButton(int drawable) {
        // Unlike setRightButton, this leaves visibility and the listener unchanged, so a button
        // that is still hidden stays hidden.
        rightButton.setImageResource(drawable);
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A button made visible with a null listener can be tapped but does nothing.
            if (v == leftButton && leftClickListener != null) {
                leftClickListener.onLeftClick(v);
            } else if (v == rightButton && rightClickListener != null) {
                rightClickListener.onRightClick(v);
            }
        }
    }

    public interface LeftClickListener {
        public void onLeftClick(View view);
    }

    public interface OnTitleRightClickListener {
        public void onRightClick(View view);
    }
}
