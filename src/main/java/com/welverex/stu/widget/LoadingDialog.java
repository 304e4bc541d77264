/*
 * Builds, without showing, a non-cancelable dialog from the loading_dialog layout, with its image
 * spinning via loading_animation and msg as the tip text; the caller shows and dismisses it.
 */
package com.welverex.stu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.stu.R;

// 加载中对话框：旋转的图片和提示文字
public class LoadingDialog {

    public static Dialog create(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.loading_image);
        TextView tipText = (TextView) view.findViewById(R.id.tipTextView);
        // The animation is set now and begins once the view is drawn in the dialog.
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        tipText.setText(msg);

        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // The back key and outside touches do not close it, so only an explicit dismiss removes
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }
}
