/*
 * Lays out a list of strings as rounded, single-line TextView tags that flow left to right and
 * wrap onto a new line when the next tag won't fit. setTags rebuilds every child from the list.
 * onMeasure and onLayout then run the same wrapping rule with 8 dp gaps, the first to size the
 * container and the second to place each tag. Taps and long presses report the tag's list index
 * and text to the listener.
 */
package com.pelnotro.eyeScope.view.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotro.eyeScope.view.androidtagview.listener.TagClickListener;

import java.util.List;

/**
 * 自动换行的标签容器：每个标签是一个圆角 TextView，一行放不下就换到下一行。
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Read when a tap happens rather than when the tags are built, so it can be set before or
     * after setTags.
     */
    private TagClickListener onTagClickListener;
    private int horizontalSpacing;
    /**
     * Both gaps are 8 dp, which is 16 px at xhdpi; the same values apply between tags in a line
     * and between lines.
     */
    private int verticalSpacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = dp(8);
        verticalSpacing = dp(8);
    }

    private int dp(float value) {
        // The result is truncated to an int, so fractional pixels are dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        // Old tags are always removed, so a null list leaves the container empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            addView(createTagView(i, tags.get(i)));
        }
        requestLayout();
    }

    private TextView createTagView(final int position, final String text) {
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setTextColor(Color.parseColor("#333333"));
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setPadding(dp(12), dp(5), dp(12), dp(5));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F2F2F2"));
        background.setStroke(1, Color.parseColor("#DBDBDB"));
        background.setCornerRadius(dp(14));
        tag.setBackground(background);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    // position is the index the tag had in the list at the time setTags built it.
                    onTagClickListener.onTagClick(position, text);
                }
            }
        });
        tag.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(position, text);
                }
                // Returning true consumes the long press, so the same press does not also fire a
                // tap.
                return true;
            }
        });
        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, so every tag stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wider than the line is clamped to the line's width and then sits on a line of
            // its own.
            int childWidth = Math.min(child.getMeasuredWidth(), maxWidth);
            int childHeight = child.getMeasuredHeight();
            // A line wraps only if it already holds a tag. With a width of 300 and a gap of 16,
            // tags 120 px wide fit as 120, then 120 + 16 + 120 = 256, and the third would reach
            // 392, so it starts a new line.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        // The last line is never closed inside the loop, so its height and width are added here;
        // with no children the height is 0.
        height += lineHeight;
        // An exact spec keeps its size; otherwise the widest line plus padding is used, and that
        // never exceeds the available width because every line wraps at maxWidth.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width that was actually given, so the lines can differ from onMeasure's when
        // that width differs from what was measured.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = Math.min(child.getMeasuredWidth(), maxRight - getPaddingLeft());
            int childHeight = child.getMeasuredHeight();
            // x already includes the gap after the previous tag, so this test matches onMeasure's
            // lineWidth + gap + width check.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
