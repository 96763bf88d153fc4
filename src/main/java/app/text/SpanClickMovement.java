/*
 * Movement method that makes ClickableSpans in a TextView respond to touch, through one shared
 * instance. A press selects the span under the finger, a release calls its onClick, and a touch
 * anywhere else clears the selection.
 */
package app.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 处理TextView内ClickableSpan的点击事件
 */

public class SpanClickMovement extends BaseMovementMethod {

    private static SpanClickMovement instance;

    public static SpanClickMovement getInstance() {
        if (instance == null) {
            instance = new SpanClickMovement();
        }
        return instance;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView tv, Spannable text, MotionEvent event) {

        int action = event.getActionMasked();

        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {

            // Touch coordinates become layout coordinates by removing padding and adding scroll.
            // Example: x 120 with 20 px of left padding and no scroll gives 100.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span found at the touched offset is used.
            ClickableSpan[] links = text.getSpans(off, off, ClickableSpan.class);

            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(tv);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(text, text.getSpanStart(links[0]), text.getSpanEnd(links[0]));
                }
                return true;
            } else {
                Selection.removeSelection(text);
            }
        }

        // Other actions, and touches that miss every span, return false and are reported as
        // unhandled.
        return false;
    }
}
