/*
 * The dialog is an AlertDialog holding Android NumberPickers, with the title, confirm and cancel
 * texts on the dialog's own title and buttons. The jzxiang library draws its own wheel views in
 * its own layout, with the title and buttons in a toolbar above the wheels, so layout and
 * appearance differ from the library's.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Stand-in for the jzxiang TimePickerDialog (the library can't be had here): a dialog with a
 * number wheel per field (year, month, day, and for Type.ALL hour and minute), each kept between
 * the minimum and the maximum time; confirming hands the picked time to the OnDateSetListener.
 */
public class TimePickerDialog extends DialogFragment {
    /** With no maximum set, the years run this far past the later of the minimum and the current time. */
    private static final int DEFAULT_YEARS_AHEAD = 10;

    private OnDateSetListener callBack;
    private String cancelString;
    private String sureString;
    private String titleString;
    private String yearText = "";
    private String monthText = "";
    private String dayText = "";
    private String hourText = "";
    private String minuteText = "";
    private boolean cyclic = true;
    private long minMillseconds;
    private long maxMillseconds;
    private long currentMillseconds = System.currentTimeMillis();
    private int themeColor;
    private Type type = Type.ALL;
    private int wheelItemTextNormalColor;
    private int wheelItemTextSelectorColor;
    private int wheelItemTextSize;

    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();
    private NumberPicker year;
    private NumberPicker month;
    private NumberPicker day;
    private NumberPicker hour;
    private NumberPicker minute;

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            dialog.cancelString = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sureString = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.titleString = text;
            return this;
        }

        public Builder setYearText(String text) {
            dialog.yearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            dialog.monthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            dialog.dayText = text;
            return this;
        }

        public Builder setHourText(String text) {
            dialog.hourText = text;
            return this;
        }

        public Builder setMinuteText(String text) {
            dialog.minuteText = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            dialog.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            dialog.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int sp) {
            dialog.wheelItemTextSize = sp;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        min.setTimeInMillis(minMillseconds);
        if (maxMillseconds > 0) {
            max.setTimeInMillis(maxMillseconds);
        } else {
            max.setTimeInMillis(Math.max(minMillseconds, currentMillseconds));
            max.add(Calendar.YEAR, DEFAULT_YEARS_AHEAD);
        }
        current.setTimeInMillis(Math.max(min.getTimeInMillis(),
                Math.min(max.getTimeInMillis(), currentMillseconds)));

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        year = addWheel(wheels, yearText, min.get(Calendar.YEAR), max.get(Calendar.YEAR),
                current.get(Calendar.YEAR));
        month = addWheel(wheels, monthText, 1, 12, current.get(Calendar.MONTH) + 1);
        day = addWheel(wheels, dayText, 1, 31, current.get(Calendar.DAY_OF_MONTH));
        if (type == Type.ALL) {
            hour = addWheel(wheels, hourText, 0, 23, current.get(Calendar.HOUR_OF_DAY));
            minute = addWheel(wheels, minuteText, 0, 59, current.get(Calendar.MINUTE));
        }
        updateRanges();

        return new AlertDialog.Builder(getActivity())
                .setTitle(titleString)
                .setView(wheels)
                .setPositiveButton(sureString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDateSet(TimePickerDialog.this, getPickedMillseconds());
                        }
                    }
                })
                .setNegativeButton(cancelString, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
    }

    private NumberPicker addWheel(LinearLayout wheels, String unit, int from, int to, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
        // In this stub the wheel text colour and size take effect only on Android 10 and later,
        // because NumberPicker has no setter for them before that; the library's own wheels use
        // them on every version. Here the selector colour also goes to every item of the wheel,
        // while the library uses the normal colour for the items that are not selected. In this
        // stub the normal colour only colours the unit label beside each wheel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(wheelItemTextSelectorColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    wheelItemTextSize, getResources().getDisplayMetrics()));
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        });
        wheels.addView(picker);

        TextView label = new TextView(getActivity());
        label.setText(unit);
        label.setTextColor(wheelItemTextNormalColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, wheelItemTextSize);
        wheels.addView(label);
        return picker;
    }

    /** Narrows each wheel below the year to the values that keep the time within min and max. */
    private void updateRanges() {
        boolean atMin = year.getValue() == min.get(Calendar.YEAR);
        boolean atMax = year.getValue() == max.get(Calendar.YEAR);
        setRange(month, atMin ? min.get(Calendar.MONTH) + 1 : 1,
                atMax ? max.get(Calendar.MONTH) + 1 : 12);

        atMin &= month.getValue() == min.get(Calendar.MONTH) + 1;
        atMax &= month.getValue() == max.get(Calendar.MONTH) + 1;
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year.getValue(), month.getValue() - 1, 1);
        setRange(day, atMin ? min.get(Calendar.DAY_OF_MONTH) : 1,
                atMax ? max.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));

        if (type == Type.ALL) {
            atMin &= day.getValue() == min.get(Calendar.DAY_OF_MONTH);
            atMax &= day.getValue() == max.get(Calendar.DAY_OF_MONTH);
            setRange(hour, atMin ? min.get(Calendar.HOUR_OF_DAY) : 0,
                    atMax ? max.get(Calendar.HOUR_OF_DAY) : 23);

            atMin &= hour.getValue() == min.get(Calendar.HOUR_OF_DAY);
            atMax &= hour.getValue() == max.get(Calendar.HOUR_OF_DAY);
            setRange(minute, atMin ? min.get(Calendar.MINUTE) : 0,
                    atMax ? max.get(Calendar.MINUTE) : 59);
        }
    }

    private static void setRange(NumberPicker picker, int from, int to) {
        picker.setMinValue(from);
        picker.setMaxValue(to);
    }

    /**
     * The wheels' time, to the minute; Type.YEAR_MONTH_DAY keeps the current time's hour and
     * minute. A time that falls before the minimum within its minute is the minimum.
     */
    private long getPickedMillseconds() {
        Calendar picked = (Calendar) current.clone();
        picked.set(year.getValue(), month.getValue() - 1, day.getValue());
        if (type == Type.ALL) {
            picked.set(Calendar.HOUR_OF_DAY, hour.getValue());
            picked.set(Calendar.MINUTE, minute.getValue());
        }
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        return Math.max(min.getTimeInMillis(), Math.min(max.getTimeInMillis(), picked.getTimeInMillis()));
    }
}
