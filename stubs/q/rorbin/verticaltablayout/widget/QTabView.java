/*
 * Stand-in for VerticalTabLayout 1.2.x's QTabView (q.rorbin.verticaltablayout.widget): a tab showing
 * its title, in the title's selected colour on a white ground while checked and in its normal colour
 * on a grey ground otherwise.
 */
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows only a text title whose colour and background follow the checked flag; the library's
 * QTabView also shows an icon and a badge, set through setIcon and setBadge.
 */
public class QTabView extends TabView {

    private static final int BACKGROUND_CHECKED = 0xFFFFFFFF;
    private static final int BACKGROUND_NORMAL = 0xFFF2F2F2;

    private final TextView titleView;
    private TabTitle title;
    private boolean checked;

    public QTabView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        titleView.setPadding(padding / 2, padding, padding / 2, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTitle(new TabTitle.Builder().build());
    }

    public QTabView setTitle(TabTitle title) {
        this.title = title;
        titleView.setText(title.getContent());
        refresh();
        return this;
    }

    @Override
    public TabTitle getTitle() {
        return title;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void refresh() {
        titleView.setTextColor(checked ? title.getColorSelected() : title.getColorNormal());
        setBackgroundColor(checked ? BACKGROUND_CHECKED : BACKGROUND_NORMAL);
    }
}
