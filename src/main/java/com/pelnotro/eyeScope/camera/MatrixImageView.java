/*
 * Displays one image through two matrices: baseMatrix fits the drawable centred in the view, and
 * drawMatrix adds the user's zoom and pan on top. The scale detector multiplies drawMatrix within
 * 1x to 4x of the fit. The gesture detector pans while zoomed, resets on double tap and reports
 * long presses. keepInBounds corrects every change. onTouchEvent tracks a dragging flag and calls
 * the OnMovingListener each time it flips, which lets a parent pager hold off swiping.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image page of the album pagers: pinch to zoom (1x to 4x), drag while zoomed, double tap to
 * reset. While the image is dragged the pager is told to keep its hands off the touches.
 */
public class MatrixImageView extends ImageView {

    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnLongPressListener {
        void onLongPress(ImageView imageView);
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnMovingListener movingListener;
    private OnLongPressListener longPressListener;
    /**
     * Image handed to the long-press listener; when it is null, this view is passed instead.
     */
    private ImageView longPressView;
    /**
     * True between startDrag and stopDrag, so each of them is sent once per drag.
     */
    private boolean dragging;

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) {
                    longPressListener.onLongPress(longPressView != null ? longPressView : MatrixImageView.this);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit scale, panning is ignored, so horizontal drags are left for the pager.
                if (getCurrentScale() > 1f) {
                    // The scroll distances are the previous position minus the current one, hence
                    // the negation to move the image with the finger.
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    setImageMatrix(drawMatrix);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                // Clamps the step so the resulting scale stays between 1 and MAX_SCALE. Example:
                // at 3.5x a factor of 1.5 would give 5.25x, so the factor becomes 4 / 3.5 ≈ 1.14.
                // At 1.2x a factor of 0.5 becomes 1 / 1.2.
                if (scale * factor < 1f) {
                    factor = 1f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    public void setOnMovingListener(OnMovingListener listener) {
        this.movingListener = listener;
    }

    /**
     * The listener gets view (the page's own image) on a long press.
     */
    public void setOnLongPressListener(OnLongPressListener listener, ImageView view) {
        this.longPressListener = listener;
        this.longPressView = view;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image invalidates the old fit, so zoom and pan start over.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so any zoom is dropped on resize.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag state is worked out, so the scale read
        // below already includes this event's pinch.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        boolean zoomed = getCurrentScale() > 1f;
        // Starts a drag on any non-ending event while zoomed. The drag ends when the finger lifts,
        // the gesture is cancelled, or zoom falls back to 1x.
        if (zoomed && !dragging && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            dragging = true;
            if (movingListener != null) {
                movingListener.startDrag();
            }
        } else if (dragging && (!zoomed || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            if (movingListener != null) {
                movingListener.stopDrag();
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Fits the image centred in the view. */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // There is nothing to fit until the view has been laid out and the drawable has a positive
        // intrinsic size. Until then both matrices stay as they are.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    private float getCurrentScale() {
        float[] base = new float[9];
        float[] current = new float[9];
        baseMatrix.getValues(base);
        drawMatrix.getValues(current);
        // Zoom is measured against the fit: for example, a base scale of 0.5 and a current scale
        // of 1.0 give 2x. A zero base scale means no fit has been made yet and counts as 1x.
        return base[Matrix.MSCALE_X] == 0 ? 1f : current[Matrix.MSCALE_X] / base[Matrix.MSCALE_X];
    }

    /** Stops the image from being dragged away from the view's edges. */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // A side no larger than the view is centred, and a larger side is shifted just enough to
        // close any gap at an edge. Example: with a view width of 1000 and an image mapped to 2000
        // wide with its left edge at 100, dx = -100.
        if (rect.width() <= getWidth()) {
            dx = getWidth() / 2f - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = getHeight() / 2f - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }
}
