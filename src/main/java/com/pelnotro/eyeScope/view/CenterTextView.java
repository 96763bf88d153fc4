package com.pelnotro.eyeScope.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws its text through a StaticLayout centered within the view width instead of the normal
 * TextView drawing.
 */
public class CenterTextView extends TextView {

    private StaticLayout layout;
    private TextPaint textPaint;

    public CenterTextView(Context context) {
        super(context);
    }

    private void initLayout() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        // Uses the width at layout time; rebuilt from onDraw when text, size or color change.
        layout = new StaticLayout(this.getText(), textPaint, this.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds the layout when it is missing or the text, size or color no longer match.
        if (layout == null || layout.getText() != getText()
                || textPaint.getTextSize() != getTextSize() || textPaint.getColor() != getCurrentTextColor()) {
            initLayout();
        }
        layout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initLayout();
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
