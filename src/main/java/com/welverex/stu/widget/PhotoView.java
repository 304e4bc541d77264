/*
 * ImageView that draws its drawable through two matrices. baseMatrix fits and centres the image,
 * suppMatrix holds the user's pinch-zoom and drag, and applyMatrix sets base followed by supp as
 * the image matrix. Gestures arrive from VersionedGestureDetector in PhotoGestureListener, which
 * changes suppMatrix, corrects it with checkBounds and reapplies it. A new drawable or a new size
 * resets both matrices, dropping any zoom.
 */
package com.welverex.stu.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

// 可以双指缩放、拖动图片的ImageView
public class PhotoView extends ImageView {
    /**
     * Limits apply to suppMatrix alone, relative to the fitted size: 1 is the fitted image, 3 is
     * three times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix baseMatrix = new Matrix();  // 图片居中适应控件
    private final Matrix suppMatrix = new Matrix();  // 用户的缩放和拖动
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final VersionedGestureDetector detector;

    public PhotoView(Context context) {
        super(context);
        // MATRIX is required; under any other scale type ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        detector = VersionedGestureDetector.create(context, new PhotoGestureListener());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 放大后或双指操作时，不让ViewPager翻页
        ViewParent parent = getParent();
        if (parent != null) {
            // The parent may intercept only while the image is at fitted scale and one finger is
            // down; e.g. zoomed to 1.5, even single-finger drags stay with this view.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || ev.getPointerCount() > 1);
        }
        return detector.onTouchEvent(ev);
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the X scale; every scale posted is uniform, so it stands for both axes.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a sized drawable and a laid-out view the base stays identity; onSizeChanged
        // calls this again once a size exists.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    // 图片小于控件时居中，大于控件时不留空白
    private void checkBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's own bounds through base then supp to find where the image now lies
        // in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        matrix.mapRect(rect);
        suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
                offset(rect.top, rect.bottom, getHeight()));
    }

    private static float offset(float start, float end, int size) {
        // Gives the shift for one axis: an image that fits is centred, a larger one is pulled back
        // so no gap shows at either edge, e.g. size 400 with the image at 50..850 gives -50, and
        // at -100..200 gives (400 - 300) / 2 + 100 = 150, placing it at 50..350.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private class PhotoGestureListener implements VersionedGestureDetector.OnGestureListener {
        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            float scale = getScale();
            // Clamps the resulting total scale, then posts only the ratio that reaches it about
            // the focus point, e.g. at 2.5 with factor 1.5 the target is 3, so the step is 1.2.
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            checkBounds();
            applyMatrix();
        }

        @Override
        public void onDrag(float dx, float dy) {
            // While a pinch is under way drags are ignored, so moving fingers do not also pan the
            // image.
            if (detector.isInProgress()) {
                return;  // 缩放过程中不拖动
            }
            suppMatrix.postTranslate(dx, dy);
            checkBounds();
            applyMatrix();
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            // 不做惯性滑动
        }
    }
}
