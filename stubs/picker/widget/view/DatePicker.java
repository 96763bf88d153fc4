/*
 * Stand-in for the date picker dialog of the package picker.widget.view, which no published artifact
 * provides: a year-month-day dialog limited to a year range that hands the chosen date to its
 * listener. It is a thin front over the Android-PickerView stand-in TimePickerView.
 */
package picker.widget.view;

import android.content.Context;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Date;

public class DatePicker {

    public enum PickerType {
        YEAR_MONTH_DAY
    }

    public interface OnDateSelectListener {
        void onDateSelect(Date date);
    }

    private final TimePickerView picker;

    public DatePicker(Context context, PickerType type) {
        picker = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
    }

    /** The first and last year that can be chosen. */
    public void setRange(int startYear, int endYear) {
        picker.setRange(startYear, endYear);
    }

    /** The date shown when the dialog opens; null means today. */
    public void setTime(Date date) {
        picker.setTime(date == null ? new Date() : date);
    }

    public void setCyclic(boolean cyclic) {
        picker.setCyclic(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        picker.setCancelable(cancelable);
    }

    public void setOnDateSelectListener(final OnDateSelectListener listener) {
        picker.setOnTimeSelectListener(listener == null ? null : new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                listener.onDateSelect(date);
            }
        });
    }

    public void show() {
        picker.show();
    }
}
