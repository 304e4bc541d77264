/*
 * Turns raw touch events into drag and fling callbacks, with pinch scaling on newer platforms. The
 * static create method picks one of three nested detectors by SDK level and attaches the listener;
 * callers then pass every MotionEvent to onTouchEvent. Each nested class builds on its parent: the
 * scale detector feeds the platform ScaleGestureDetector, then the multi-pointer layer, which
 * tracks which finger drives the drag and defers to the base drag and fling handling. The fields
 * lastX and lastY are drag state shared across these layers.
 */
package com.welverex.stu.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class VersionedGestureDetector {
    static final String TAG = "VersionedGestureDetector";
    /**
     * Filled in by create only after the chosen detector is built, so no callback can reach it
     * during construction.
     */
    OnGestureListener listener;

    public abstract boolean onTouchEvent(MotionEvent ev);

    public abstract boolean isInProgress();

    // 用于处理拖动和缩放操作
    public static VersionedGestureDetector create(Context context, OnGestureListener listener) {
        VersionedGestureDetector detector;

        // Below ECLAIR only the single-pointer base is used, from ECLAIR up to FROYO pointer
        // tracking is added, and from FROYO upward platform scaling is added as well.
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new BaseGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MultiPointerGestureDetector(context);
        } else {
            detector = new ScaleGestureDetectorImpl(context);
        }

        detector.listener = listener;

        return detector;
    }

    // 使用安卓平台提供的{@link ScaleGestureDetector}对多点触控进行缩放
    // 该类只支持安卓2.2以上版本
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleGestureDetectorImpl extends MultiPointerGestureDetector {
        private final ScaleGestureDetector detector;
        private final ScaleGestureDetector.OnScaleGestureListener scaleGestureListener;

        public ScaleGestureDetectorImpl(Context context) {
            super(context);
            // Scale callbacks go to ScaleListener, which is given this detector.
            scaleGestureListener = new ScaleListener(this);
            detector = new ScaleGestureDetector(context, scaleGestureListener);
        }

        public boolean isInProgress() {
            return detector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The platform detector sees every event first, and super still runs so dragging and
            // flinging keep working during a pinch.
            detector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class MultiPointerGestureDetector extends BaseGestureDetector {
        /**
         * activePointerId is stable while that finger is down, but its index can shift as other
         * fingers come and go, so the index is recomputed on every event.
         */
        private static final int INVALID_POINTER_ID = -1;
        private int activePointerId = INVALID_POINTER_ID;
        private int activePointerIndex = 0;

        public MultiPointerGestureDetector(Context context) {
            super(context);
        }

        @Override
        float getEventX(MotionEvent event) {
            float x;
            try {
                x = event.getX(activePointerIndex);
            } catch (Exception e) {
                x = event.getX();
            }

            return x;
        }

        @Override
        float getEventY(MotionEvent event) {
            float y;
            try {
                y = event.getY(activePointerIndex);
            } catch (Exception e) {
                y = event.getY();
            }

            return y;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // ACTION_MASK strips the pointer-index bits so multi-touch actions match these cases.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Pulls out the index of the finger being lifted from the high bits of the
                    // action.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // With two fingers down, lifting index 0 hands the drag to index 1 and
                        // lifting any other index hands it to index 0. lastX and lastY are reset
                        // to the new finger so the next move does not jump by the distance between
                        // the fingers.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // With no active pointer the index of pointer id 0 is used.
            activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID
                    ? activePointerId
                    : 0);
            return super.onTouchEvent(ev);
        }
    }

    private static class BaseGestureDetector extends VersionedGestureDetector {
        /**
         * Both values come from ViewConfiguration scaled for screen density: touchSlop in pixels
         * and minimumFlingVelocity in pixels per second.
         */
        final float touchSlop;
        final float minimumFlingVelocity;
        /**
         * Last position from which a drag delta was measured. The multi-pointer subclass also
         * writes these when the active finger changes.
         */
        float lastX;
        float lastY;

        private VelocityTracker velocityTracker;
        private boolean isDragging;


        public BaseGestureDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        float getEventX(MotionEvent event) {
            return event.getX();
        }

        float getEventY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;  // 本版本没有实现缩放操作
        }

        @SuppressLint("FloatMath")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The raw action is compared, so only the four plain actions below are handled and
            // others fall through. Returning true keeps the rest of the gesture coming.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                    lastX = getEventX(ev);
                    lastY = getEventY(ev);

                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final float x = getEventX(ev);
                    final float y = getEventY(ev);
                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    if (!isDragging) {
                        // Until the slop is crossed lastX and lastY stay at the down point, so the
                        // distance is measured from there. With slop 8, dx 6 and dy 6 give about
                        // 8.49, so dragging starts and the first onDrag reports that whole 6,6.
                        isDragging = FloatMath.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }

                    if (isDragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (velocityTracker != null) {
                        // The tracker is freed here, but isDragging is only cleared by the next
                        // ACTION_DOWN.
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (isDragging && velocityTracker != null) {
                        lastX = getEventX(ev);
                        lastY = getEventY(ev);

                        velocityTracker.addMovement(ev);
                        // 1000 sets the unit to pixels per second, matching minimumFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        // The faster axis decides. With a threshold of 50, vX 30 and vY -80 count
                        // as a fling.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                            // Velocities are passed negated, so a finger moving right at 1200 px/s
                            // reports velocityX as -1200.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }

    // 拖动和缩放的监听类，在listener中实现相应操作
    public interface OnGestureListener {
        // 缩放操作
        public void onScale(float scaleFactor, float focusX, float focusY);

        // 拖动
        public void onDrag(float dx, float dy);

        // 滑动
        public void onFling(float startX, float startY, float velocityX, float velocityY);
    }
}
