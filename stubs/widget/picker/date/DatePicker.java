/*
 * Stand-in for the date picker dialog of the package widget.picker.date, which no published artifact
 * provides: a dialog over Android's DatePicker, limited to a year range, that hands the chosen date
 * to its listener. With the label on, the dialog's title spells out the date being chosen
 * (yyyy年MM月dd日) as the wheels move.
 */
package widget.picker.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePicker {

    public enum PickerType {
        YEAR_MONTH_DAY
    }

    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private int startYear = 1900;
    private int endYear = 2100;
    private Date selectedDate = new Date();
    private boolean showLabel;
    private OnDateSelectListener listener;
    private AlertDialog dialog;

    public DatePicker(Context context, PickerType type) {
        this.context = context;
    }

    /** The first and last year that can be chosen. */
    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** The date shown when the dialog opens; null means today. */
    public void setSelectedDate(Date date) {
        this.selectedDate = date == null ? new Date() : date;
    }

    /** Android's date picker has no such switch: accepted, with no effect. */
    public void setCyclic(boolean cyclic) {
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public boolean isPickerShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        final android.widget.DatePicker picker = new android.widget.DatePicker(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, Calendar.DECEMBER, 31, 0, 0, 0);
        picker.setMaxDate(calendar.getTimeInMillis());
        calendar.setTime(selectedDate);
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        selectedDate = chosen.getTime();
                        if (listener != null) {
                            listener.onDateSelected(selectedDate);
                        }
                    }
                })
                .create();
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new android.widget.DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
                        if (showLabel) {
                            dialog.setTitle(label(year, month, day));
                        }
                    }
                });
        if (showLabel) {
            dialog.setTitle(label(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        }
        dialog.show();
    }

    private static String label(int year, int month, int day) {
        return String.format(Locale.CHINA, "%d年%02d月%02d日", year, month + 1, day);
    }
}
