/*
 * Draws one guide page. It fills itself with a translucent black mask and clears each highlight's
 * shape out of that mask so the views beneath show through. It also hosts the page's tip layout
 * and extra layout as children. Highlight rectangles come from Highlight.getRectWithPadding with
 * the anchor view and are recomputed on every draw.
 */
package com.pelnotro.eyeScope.p.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnotro.eyeScope.p.e.Highlight;
import com.pelnotro.eyeScope.p.e.HighlightBuilder;

/**
 * 一页引导：半透明遮罩，按 Highlight 的形状挖空高亮区域，上面放提示布局。
 */
public class GuideLayout extends FrameLayout {
    /**
     * ARGB value: black with alpha 0xb2, which is 178 of 255, or about 70% opaque.
     */
    private static final int MASK_COLOR = 0xb2000000;

    private final HighlightBuilder page;
    private final View anchor;
    private final Paint paint;

    public GuideLayout(Context context, HighlightBuilder page, View anchor) {
        super(context);
        this.page = page;
        this.anchor = anchor;
        // FrameLayout skips onDraw by default; without this, the mask would never be painted.
        setWillNotDraw(false);
        // The CLEAR paint erases pixels within this view's own layer. A software layer gives it
        // that layer, so the cleared shapes become transparent and the content below shows.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A resource id of 0 means no layout. The tip is inflated with this view as parent so it
        // gets proper layout params, then added first. Later children, such as the page layout,
        // therefore draw above it.
        if (page.getTipLayoutResId() != 0) {
            View tip = LayoutInflater.from(context).inflate(page.getTipLayoutResId(), this, false);
            addView(tip);
        }
        if (page.getLayoutResId() != 0) {
            LayoutInflater.from(context).inflate(page.getLayoutResId(), this, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
        for (Highlight highlight : page.getHighlights()) {
            RectF rect = highlight.getRectWithPadding(anchor);
            switch (highlight.getShape()) {
                // The circle is centred on the padded rectangle. Its radius is the larger of
                // getMaxRadius and getRadius, plus the padding; for example, radii 20 and 30 with
                // padding 8 give 38.
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            Math.max(highlight.getMaxRadius(), highlight.getRadius()) + highlight.getPadding(), paint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, paint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, highlight.getRadius(), highlight.getRadius(), paint);
                    break;
                // Any other shape clears the padded rectangle as it is.
                default:
                    canvas.drawRect(rect, paint);
                    break;
            }
        }
        // Children draw after onDraw, so the tip and page layouts appear above the cleared mask.
        super.onDraw(canvas);
    }
}
