/*
 * A FrameLayout whose second child, a SeekBarBallView, rides a quadratic Bezier arc that spans the
 * view's width, with the ball's x mapped to a level from 1 to 5. Layout derives the arc from the
 * view's size and parks the ball at level 1. A touch is accepted only inside the ball. Moves place
 * the ball on the arc and report the level. Any other action makes the ball scroll to its level's
 * x, and the ball feeds positions back through onPositionChanged.
 */
package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.math.BigDecimal;

public class ArcSeekBarParent extends FrameLayout implements SeekBarBallView.PositionListener {

    /**
     * The width is cut into six steps, but clamping keeps levels between 1 and 5.
     */
    private static final float LEVEL_COUNT = 6.0F;
    private PointF startPoint;
    private PointF controlPoint;
    private PointF endPoint;
    private PointF currentPoint;
    private float currentX;
    private int level = 1;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private SeekBarBallView ballView;
    private ValueListener listener;

    public ArcSeekBarParent(Context context) {
        super(context);
        initPoints();
    }

    public ArcSeekBarParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPoints();
    }

    public ArcSeekBarParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPoints();
    }

    private void initPoints() {
        this.startPoint = new PointF();
        this.controlPoint = new PointF();
        this.endPoint = new PointF();
        this.currentPoint = new PointF();

    }

    /**
     * 根据当前位置得到得到等级
     *
     * @param x 当前x坐标
     * @return 等级值
     */
    private int levelForX(float x) {
        // 公式 L = W / ((R - L) / ALL)
        // 其中 W 相当于 x， R - L 相当于 层宽度， ALL 相当于 周期数目
        float fLevel = x / (right - left) * LEVEL_COUNT;
        // For example, width 600 and x 250 give 2.5, which rounds half up to 3; x 0 gives 1 after
        // clamping and x 600 gives 6, clamped to 5.
        int iLevel = new BigDecimal(fLevel).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (iLevel < 1) {
            iLevel = 1;
        } else if (iLevel > (LEVEL_COUNT - 1)) {
            iLevel = (int) (LEVEL_COUNT - 1);
        }
        return iLevel;
    }

    public float getCurrentX() {
        return currentX;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must declare at least two children, with the ball as the second.
        ballView = (SeekBarBallView) getChildAt(1);
        ballView.setListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Both arc ends sit 30 px above the bottom edge at the left and right sides, and the
        // control point lies above the top, so the arc bows upward.
        startPoint.set(0, bottom - top - 30);
        controlPoint.set((right - left) / 2, -(bottom - top) / 4);
        endPoint.set(right - left, bottom - top - 30);

        // Level 1's x, for example 100 for a width of 600, which matches the initial level field.
        currentX = (right - left) / LEVEL_COUNT;
        moveBallTo(currentX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                // only touches on the ball itself are handled
                boolean isOutside = (downX - currentPoint.x) * (downX - currentPoint.x) + (downY - currentPoint.y) * (downY - currentPoint.y) - (ballView.getMeasuredWidth() / 2 * (ballView.getMeasuredWidth() / 2)) > 0;
                return !isOutside;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                moveBallTo(currentX);
                level = levelForX(currentX);
                if (listener != null) {
                    listener.onValueChanged(level);
                }
                break;
            default:
                // Covers ACTION_UP, ACTION_CANCEL and any other action; the scroll delta is the
                // target level's x minus the current x, for example 300 − 250 = 50 for level 3 at
                // width 600.
                ballView.startScroll((int) currentX, (int) ((right - left) / LEVEL_COUNT * level - currentX));
        }
        return super.onTouchEvent(event);

    }

    /**
     * 根据quad公式，寻找目标点
     *
     * @param currentX 当前x坐标
     */
    public void moveBallTo(float currentX) {

        // t is x as a fraction of the width, and the point is B(t) = (1−t)²·start +
        // 2t(1−t)·control + t²·end. The ball is laid out as a square, its measured width on each
        // side, centred on that point.
        float t = currentX / (right - left);
        currentPoint.set(((1 - t) * (1 - t) * startPoint.x + 2 * t * (1 - t) * controlPoint.x + t * t * endPoint.x), (1 - t) * (1 - t) * startPoint.y + 2 * t * (1 - t) * controlPoint.y + t * t * endPoint.y);
        ballView.layout((int) (currentPoint.x - ballView.getMeasuredWidth() / 2), (int) (currentPoint.y - ballView.getMeasuredWidth() / 2), (int) (currentPoint.x + ballView.getMeasuredWidth() / 2), (int) (currentPoint.y + ballView.getMeasuredWidth() / 2));
    }

    /**
     * The ball reports its scroll position here, so its animation also follows the arc.
     */
    @Override
    public void onPositionChanged(int targetX) {
        moveBallTo(targetX);
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }
}
