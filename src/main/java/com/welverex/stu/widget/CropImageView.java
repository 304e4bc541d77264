/*
 * Shows an image fitted inside the view with a crop frame over it that the user can drag or
 * resize, then cuts the matching pixels from the source bitmap. layoutImage computes imageRect and
 * a centred cropRect whenever the image or the view size changes. onTouchEvent chooses a mode on
 * touch-down and passes each move delta to moveCrop, which keeps cropRect within imageRect. onDraw
 * shades outside the frame and marks its corners, and getCropImage maps the frame back to bitmap
 * pixels. Both rectangles use view coordinates and stay empty until the view has a size and an
 * image is set.
 */
package com.welverex.stu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welverex.stu.R;

// 裁剪图片：图片适应控件显示，裁剪框可拖动（框内）和缩放（拖四个角）
public class CropImageView extends View {
    private static final int TOUCH_NONE = -1;
    /**
     * Corner modes 0 to 3 are also indices: corner % 2 == 0 selects the left edge and corner < 2
     * the top edge, which cornerX, cornerY and moveCrop all rely on.
     */
    private static final int TOUCH_MOVE = 4;  // 0-3 为四个角：左上、右上、左下、右下

    private Drawable drawable;
    private int cropWidth;
    private int cropHeight;
    private final RectF imageRect = new RectF();  // 图片在控件中的位置
    private final RectF cropRect = new RectF();   // 裁剪框
    private final Drawable pointDrawable;
    private final int pointRadius;
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointDrawable = getResources().getDrawable(R.drawable.clip_point);
        float density = getResources().getDisplayMetrics().density;
        // Half the marker's intrinsic width, or 8 dp when the drawable reports none; it sets the
        // marker size, the touch area and the minimum frame size.
        pointRadius = pointDrawable.getIntrinsicWidth() > 0
                ? pointDrawable.getIntrinsicWidth() / 2 : (int) (8 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        // An alpha of 0x99 makes the black translucent, so the image stays visible under the shade
        // outside the frame.
        shadePaint.setColor(0x99000000);
    }

    // cropWidth、cropHeight 为裁剪框的初始宽高（像素），超出图片时以图片为限
    public void setImage(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // Before the view has a size layoutImage returns early; onSizeChanged runs it again once
        // the size is known.
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio keeps the whole image visible, e.g. a 1000x500 image in a 400x400 view
        // scales by 0.4 to 400x200, with its top at 100.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        float w = drawable.getIntrinsicWidth() * scale;
        float h = drawable.getIntrinsicHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        drawable.setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);
        // The requested frame is limited to the shown image, e.g. 300x300 on that 400x200 image
        // becomes 300x200, centred on the image.
        float cw = Math.min(cropWidth, w);
        float ch = Math.min(cropHeight, h);
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until layoutImage has produced a frame.
        if (drawable == null || cropRect.isEmpty()) {
            return;
        }
        drawable.draw(canvas);
        // 框外变暗
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
        for (int corner = 0; corner < 4; corner++) {
            int x = (int) cornerX(corner);
            int y = (int) cornerY(corner);
            pointDrawable.setBounds(x - pointRadius, y - pointRadius, x + pointRadius, y + pointRadius);
            pointDrawable.draw(canvas);
        }
    }

    private float cornerX(int corner) {
        return corner % 2 == 0 ? cropRect.left : cropRect.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? cropRect.top : cropRect.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Inside the frame means move. The corner check runs afterwards and wins over
                // move, and where the corner areas of a small frame overlap, the last matching
                // corner wins.
                touchMode = cropRect.contains(x, y) ? TOUCH_MOVE : TOUCH_NONE;
                for (int corner = 0; corner < 4; corner++) {
                    // Each corner's touch area is a square 4 * pointRadius on a side, twice the
                    // drawn marker.
                    if (Math.abs(x - cornerX(corner)) <= 2 * pointRadius
                            && Math.abs(y - cornerY(corner)) <= 2 * pointRadius) {
                        touchMode = corner;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the delta from the previous event; lastX and lastY are updated for every
                // action including the down, so the first move measures from the touch-down point.
                moveCrop(x - lastX, y - lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    // 拖动或缩放裁剪框，保持在图片范围内
    private void moveCrop(float dx, float dy) {
        // A resized frame never gets narrower or shorter than 4 * pointRadius, so opposite corner
        // markers cannot overlap.
        float minSize = 4 * pointRadius;
        if (touchMode == TOUCH_MOVE) {
            // Clamps the delta so the whole frame stays inside the image, e.g. with the frame 5 px
            // from the left edge a drag of -20 becomes -5.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
        } else if (touchMode != TOUCH_NONE) {
            if (touchMode % 2 == 0) {
                // Each moving edge is held between the image border and the opposite edge less
                // minSize.
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - minSize, cropRect.left + dx));
            } else {
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + minSize, cropRect.right + dx));
            }
            if (touchMode < 2) {
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - minSize, cropRect.top + dy));
            } else {
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + minSize, cropRect.bottom + dy));
            }
        }
    }

    // 返回裁剪框下的那部分原图
    public Bitmap getCropImage() {
        if (!(drawable instanceof BitmapDrawable) || cropRect.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        // Bitmap pixels per view pixel; the fit scale is uniform, so scaleX and scaleY differ only
        // by rounding.
        float scaleX = source.getWidth() / imageRect.width();
        float scaleY = source.getHeight() / imageRect.height();
        int left = Math.max(0, (int) ((cropRect.left - imageRect.left) * scaleX));
        int top = Math.max(0, (int) ((cropRect.top - imageRect.top) * scaleY));
        // Clamped so the region never runs past the bitmap, e.g. at scale 2.5 a frame 300 view px
        // wide gives 750 bitmap px, trimmed if left + 750 passes the bitmap width.
        int width = Math.min(source.getWidth() - left, Math.round(cropRect.width() * scaleX));
        int height = Math.min(source.getHeight() - top, Math.round(cropRect.height() * scaleY));
        // Math.max(1, ...) keeps createBitmap from rejecting a zero width or height left by the
        // clamping.
        return Bitmap.createBitmap(source, left, top, Math.max(1, width), Math.max(1, height));
    }
}
