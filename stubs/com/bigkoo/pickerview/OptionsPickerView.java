/*
 * Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview.OptionsPickerView), which Maven Central
 * does not serve: a dialog with one to three wheels (Android's NumberPicker) of options; with
 * linkage the second wheel lists the entries of the first wheel's choice and the third those of the
 * second's. OK hands the three indexes to the listener (0 for a wheel that is not used).
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    private String title;
    private final boolean[] cyclic = {true, true, true};
    private int option1;
    private int option2;
    private int option3;
    private boolean cancelable = true;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
            ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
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

    /**
     * Builds a plain AlertDialog with Cancel and OK buttons around NumberPicker wheels.
     * Android-PickerView instead slides its own wheel view up from the bottom of the window, with
     * its own confirm and cancel bar.
     */
    public void show() {
        final NumberPicker wheel1 = new NumberPicker(context);
        final NumberPicker wheel2 = new NumberPicker(context);
        final NumberPicker wheel3 = new NumberPicker(context);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        wheels.addView(wheel1, params);
        if (options2Items != null) {
            wheels.addView(wheel2, new LinearLayout.LayoutParams(params));
        }
        if (options3Items != null) {
            wheels.addView(wheel3, new LinearLayout.LayoutParams(params));
        }
        fill(wheel1, options1Items, option1, 0);
        fill(wheel2, second(option1), option2, 1);
        fill(wheel3, third(option1, wheel2.getValue()), option3, 2);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    fill(wheel2, second(newVal), 0, 1);
                    fill(wheel3, third(newVal, 0), 0, 2);
                }
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    fill(wheel3, third(wheel1.getValue(), newVal), 0, 2);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        option1 = wheel1.getValue();
                        option2 = options2Items == null ? 0 : wheel2.getValue();
                        option3 = options3Items == null ? 0 : wheel3.getValue();
                        if (listener != null) {
                            listener.onOptionsSelect(option1, option2, option3);
                        }
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private List<T> second(int index1) {
        return pick(options2Items, linkage ? index1 : 0);
    }

    private List<T> third(int index1, int index2) {
        List<ArrayList<T>> level = pick(options3Items, linkage ? index1 : 0);
        return pick(level, linkage ? index2 : 0);
    }

    private static <E> E pick(List<E> list, int index) {
        return list == null || list.isEmpty() ? null : list.get(Math.min(Math.max(index, 0), list.size() - 1));
    }

    /** Shows items on the wheel (one blank entry when there are none) with the given one selected. */
    private void fill(NumberPicker wheel, List<T> items, int selected, int column) {
        String[] labels;
        if (items == null || items.isEmpty()) {
            labels = new String[]{""};
        } else {
            labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(items.get(i));
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.min(Math.max(selected, 0), labels.length - 1));
        wheel.setWrapSelectorWheel(cyclic[column]);
    }
}
