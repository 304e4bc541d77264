/*
 * Adapts the platform ScaleGestureDetector callbacks to the listener held by a
 * VersionedGestureDetector. Each scale step is forwarded as its factor and focus point, while
 * begin and end carry nothing further.
 */
package com.welverex.stu.widget;

import android.view.ScaleGestureDetector;

// 把系统的缩放手势交给VersionedGestureDetector的监听者
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final VersionedGestureDetector detector;

    ScaleListener(VersionedGestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        detector.listener.onScale(scaleDetector.getScaleFactor(),
                scaleDetector.getFocusX(), scaleDetector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
    }
}
