package com.pelnotro.eyeScope.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

/**
 * The ball of ArcSeekBarParent: a white circle that glides to the snapped level after a drag,
 * reporting each x position of the glide to its listener.
 */
public class SeekBarBallView extends View {

    public interface PositionListener {
        void onPositionChanged(int targetX);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private PositionListener listener;

    public SeekBarBallView(Context context) {
        this(context, null);
    }

    public SeekBarBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setColor(Color.WHITE);
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Glides from startX by dx pixels.
     */
    public void startScroll(int startX, int dx) {
        // The glide always lasts 300 ms and moves only along x (y stays 0). For example,
        // startScroll(100, 50) ends at x = 150.
        scroller.startScroll(startX, 0, dx, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // This returns false once the glide has ended. After that, neither the listener call nor
        // the invalidate below happens, so the redraw loop stops by itself.
        if (scroller.computeScrollOffset()) {
            if (listener != null) {
                listener.onPositionChanged(scroller.getCurrX());
            }
            // Each redraw runs computeScroll again, which reports the next x until the glide ends.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fills the shorter side. A 40 x 30 view gives a radius of 15.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
