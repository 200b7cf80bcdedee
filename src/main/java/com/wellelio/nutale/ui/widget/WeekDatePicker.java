/*
 * Shows seven day cells for one Sunday-to-Saturday week, picked by index back from currentSunday,
 * which is fixed when the view is built. showWeek redraws every cell from selectedWeek,
 * selectedDate and availableDates, so each setter changes state first, redraws next and only then
 * calls its listener. Each cell carries its LocalDate as a tag, which onClick reads back to select
 * it.
 */
package com.wellelio.nutale.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelio.nutale.R;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One week, Sunday to Saturday, of the last five: week 4 holds today and week 0 is four weeks
 * earlier. Days after today can't be picked; days with data are drawn dark, others grey. Today is
 * selected at first.
 */
public class WeekDatePicker extends LinearLayout implements View.OnClickListener {
    private static final int WEEK_COUNT = 5;

    /**
     * today and currentSunday are read once in the constructor and are not updated afterwards.
     */
    private final LocalDate today;
    private final LocalDate currentSunday;
    private int selectedWeek = WEEK_COUNT - 1;
    private LocalDate selectedDate;
    /**
     * Dates in LocalDate.toString() form (yyyy-MM-dd); empty at first, so every day is grey until
     * setDateAvailable.
     */
    private Set<String> availableDates = new HashSet<>();
    private OnDateSelectedListener onDateSelectedListener;
    private OnWeekChangedListener onWeekChangedListener;

    public WeekDatePicker(Context context) {
        this(context, null);
    }

    public WeekDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        today = LocalDate.now();
        selectedDate = today;
        // getValue() is 1 (Monday) to 7 (Sunday), so Sunday goes back 0 days.
        currentSunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        // Equal weight and zero width give the seven cells the same width; showWeek fills in their
        // text.
        for (int i = 0; i < 7; i++) {
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            dayView.setOnClickListener(this);
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first week is drawn before any listener can be set, so nothing is reported at start.
        showWeek();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setOnWeekChangedListener(OnWeekChangedListener listener) {
        this.onWeekChangedListener = listener;
    }

    public int getSelectedWeek() {
        return selectedWeek;
    }

    /**
     * Weeks outside 0..4 are ignored. The selected day stays as it is.
     */
    public void setSelectedWeek(int week) {
        // Asking for the week already shown does nothing and reports nothing.
        if (week < 0 || week >= WEEK_COUNT || week == selectedWeek) {
            return;
        }
        selectedWeek = week;
        showWeek();
        if (onWeekChangedListener != null) {
            onWeekChangedListener.onWeekChanged(getSunday(week));
        }
    }

    /**
     * Marks the days (LocalDate.toString() form) that have data and reports the selected day
     * again, so its data can be shown.
     */
    public void setDateAvailable(Collection<String> dates) {
        // The collection is copied, so later changes to the caller's collection do not change the
        // colours.
        availableDates = new HashSet<>(dates);
        showWeek();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(selectedDate);
        }
    }

    private LocalDate getSunday(int week) {
        // Week 4 is currentSunday itself and week 0 is four weeks back; with currentSunday on the
        // 28th, week 2 starts on the 14th.
        return currentSunday.minusWeeks(WEEK_COUNT - 1 - week);
    }

    private void showWeek() {
        LocalDate sunday = getSunday(selectedWeek);
        for (int i = 0; i < 7; i++) {
            LocalDate date = sunday.plusDays(i);
            TextView dayView = (TextView) getChildAt(i);
            boolean selected = date.equals(selectedDate);
            // onClick reads this tag, so it is set for every cell on each redraw.
            dayView.setTag(date);
            dayView.setText(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault())
                    + "\n" + date.getDayOfMonth());
            // Future days are disabled, so their clicks never reach onClick.
            dayView.setEnabled(!date.isAfter(today));
            dayView.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.TRANSPARENT);
            // Selection wins over data: the selected cell is white on the primary colour even when
            // its day has no data.
            dayView.setTextColor(selected ? Color.WHITE
                    : availableDates.contains(date.toString()) ? Color.BLACK : Color.LTGRAY);
        }
    }

    @Override
    public void onClick(View v) {
        // The selected day can be in any past week; switching weeks keeps it, and it is
        // highlighted only while its own week is shown.
        selectedDate = (LocalDate) v.getTag();
        showWeek();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(selectedDate);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate date);
    }

    public interface OnWeekChangedListener {
        void onWeekChanged(LocalDate sundayDate);
    }
}
