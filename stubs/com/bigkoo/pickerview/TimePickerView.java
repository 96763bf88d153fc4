/*
 * Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview), which Maven Central does not serve:
 * a dialog over Android's date picker, limited to the year range, that hands the chosen date to the
 * listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, YEAR
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private int startYear = 1900;
    private int endYear = 2100;
    private Date time = new Date();
    private boolean cancelable = true;
    private OnTimeSelectListener listener;
    private AlertDialog dialog;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * The argument is ignored here, so the date picker never wraps around. Android-PickerView
     * passes it on to make its wheels cyclic.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        final DatePicker picker = new DatePicker(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, Calendar.DECEMBER, 31, 0, 0, 0);
        picker.setMaxDate(calendar.getTimeInMillis());
        calendar.setTime(time);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                type == Type.YEAR ? 1 : calendar.get(Calendar.DAY_OF_MONTH));
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        time = chosen.getTime();
                        if (listener != null) {
                            listener.onTimeSelect(time);
                        }
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
