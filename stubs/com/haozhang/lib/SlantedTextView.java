/*
 * Stand-in for SlantedTextView (com.haozhang.lib), which Maven Central does not serve: a view that
 * draws a coloured band across its top-left corner with a text written along the band.
 */
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SlantedTextView extends View {

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** Width of the band, measured along the view's edges. */
    private final float bandLength;
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub never reads the XML attributes, so band width and text size stay fixed;
        // SlantedTextView takes them from its attributes.
        bandLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
        return this;
    }

    public SlantedTextView setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The band runs from the bottom-left to the top-right corner, bandLength wide.
        path.reset();
        path.moveTo(w, 0);
        path.lineTo(0, h);
        path.lineTo(0, h - bandLength);
        path.lineTo(w - bandLength, 0);
        path.close();
        canvas.drawPath(path, bandPaint);
        // The text sits on the band's middle line, turned to run along it.
        float cx = (w - bandLength / 2) / 2;
        float cy = (h - bandLength / 2) / 2;
        float angle = (float) -Math.toDegrees(Math.atan2(h, w));
        canvas.save();
        canvas.rotate(angle, cx, cy);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
