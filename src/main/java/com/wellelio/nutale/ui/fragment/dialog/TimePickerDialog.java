package com.wellelio.nutale.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.wellelio.nutale.R;
import com.wellelio.nutale.util.DateUtils;

/**
 * Picks a start and an end time ("H:mm"). Minutes can be picked only when showMinutes is set;
 * otherwise they stay at those of the texts passed in.
 */
public class TimePickerDialog extends DialogBuilder {
    private NumberPicker startHourPicker;
    private NumberPicker startMinutePicker;
    private NumberPicker endHourPicker;
    private NumberPicker endMinutePicker;

    /**
     * Builds an AlertDialogBuilder with the time-picker layout and the caller's confirm callback,
     * and stores the texts and showMinutes in the arguments, where bindCustomView reads them.
     */
    public static TimePickerDialog newInstance(Context context, String startText, String endText,
                                               boolean showMinutes, DialogCallbacks.DialogCallback callback) {
        TimePickerDialog fragment = new TimePickerDialog();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        // Inflated with no parent, so the root layout's own size params are not applied.
        builder.setCustomView(LayoutInflater.from(context).inflate(R.layout.dialog_content_time_picker, null))
                .setPositiveButton(R.string.btn_confirm, callback)
                .setNegativeButton(R.string.btn_cancel, null);
        fragment.setBuilder(builder);
        Bundle args = new Bundle();
        args.putString("start", startText);
        args.putString("end", endText);
        args.putBoolean("show_minutes", showMinutes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the four pickers and loads the start and end texts into them. The picker fields are
     * null until this runs, so getStartText and getEndText depend on it having run first.
     */
    @Override
    protected void bindCustomView(View view) {
        boolean showMinutes = getArguments().getBoolean("show_minutes");
        startHourPicker = setUpPicker(view, R.id.np_start_hour, 23, true);
        // A hidden minute picker still takes the parsed minute below, which is how those minutes
        // are kept.
        startMinutePicker = setUpPicker(view, R.id.np_start_minute, 59, showMinutes);
        endHourPicker = setUpPicker(view, R.id.np_end_hour, 23, true);
        endMinutePicker = setUpPicker(view, R.id.np_end_minute, 59, showMinutes);
        int[] start = DateUtils.parseTimeParts(getArguments().getString("start"));
        int[] end = DateUtils.parseTimeParts(getArguments().getString("end"));
        // parseTimeParts must return at least two values, read as hour at 0 and minute at 1.
        startHourPicker.setValue(start[0]);
        startMinutePicker.setValue(start[1]);
        endHourPicker.setValue(end[0]);
        endMinutePicker.setValue(end[1]);
    }

    /**
     * Range is 0 to max inclusive: 0..23 for hours, 0..59 for minutes.
     */
    private NumberPicker setUpPicker(View view, int id, int max, boolean visible) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
        return picker;
    }

    public String getStartText() {
        // Hours have no padding and minutes two digits: hour 9 and minute 5 give "9:05", hour 14
        // and minute 30 give "14:30".
        return String.format("%d:%02d", startHourPicker.getValue(), startMinutePicker.getValue());
    }

    public String getEndText() {
        return String.format("%d:%02d", endHourPicker.getValue(), endMinutePicker.getValue());
    }
}
