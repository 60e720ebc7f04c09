/*
 * A horizontal row of three NumberPickers whose change listeners write straight into one Calendar,
 * time, which getTime reads. show recentres base on the day in time, rebuilds the day labels
 * around it and moves every wheel to time. Both the constructor and setTime end by calling show.
 * The day wheel's index is an offset from base, so index 365 is always the day last shown. The
 * listener only learns that scrolling began, not which value was picked.
 */
package com.solnevik.healthcare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a reminder's date and time on three wheels: day, hour and minute. Times are in seconds.
 * The day wheel spans a year either side of the day last set (today at first).
 */
public class DatePickView extends LinearLayout {

    public interface OnSelectedListener {
        /** A wheel started moving. */
        void onScroll();
    }

    /**
     * The day wheel runs from 0 to DAYS * 2, 731 entries, with index DAYS on base.
     */
    private static final int DAYS = 365;

    private final Calendar time = Calendar.getInstance();
    /** Midnight of the day in the middle of the day wheel. */
    private final Calendar base = Calendar.getInstance();
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnSelectedListener onSelectedListener;

    public DatePickView(Context context) {
        this(context, null);
    }

    public DatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Weights of 2:1:1 give the day wheel half the row.
        dayPicker = addPicker(2);
        hourPicker = addPicker(1);
        minutePicker = addPicker(1);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(DAYS * 2);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // For example, 7 is shown as "07".
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.CHINA, "%02d", value);
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);
        dayPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Calendar day = (Calendar) base.clone();
            // Moving to index 366, for example, picks base plus one day. Only the year, month and
            // day change, so the chosen hour and minute stay.
            day.add(Calendar.DAY_OF_YEAR, newVal - DAYS);
            time.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        });
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> time.set(Calendar.HOUR_OF_DAY, newVal));
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> time.set(Calendar.MINUTE, newVal));
        // Seconds and milliseconds are zeroed once, so a new view reports whole minutes. setTime
        // replaces them with whatever its input carries.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        show();
    }

    private NumberPicker addPicker(int weight) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnScrollListener((view, scrollState) -> {
            // Touch scrolling and fling are both non-idle states, so onScroll may fire more than
            // once per gesture.
            if (scrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE && onSelectedListener != null) {
                onSelectedListener.onScroll();
            }
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /** Moves the wheels to the time, in seconds. */
    public void setTime(long seconds) {
        time.setTimeInMillis(seconds * 1000);
        show();
    }

    /** The picked time, in seconds. */
    public long getTime() {
        return time.getTimeInMillis() / 1000;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    private void show() {
        // base is recentred on every call, so after setTime the wheel again spans a year either
        // side of the new day.
        base.setTimeInMillis(time.getTimeInMillis());
        base.set(Calendar.HOUR_OF_DAY, 0);
        base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("M月d日 EEE", Locale.CHINA);
        String[] days = new String[DAYS * 2 + 1];
        Calendar day = (Calendar) base.clone();
        day.add(Calendar.DAY_OF_YEAR, -DAYS);
        for (int i = 0; i < days.length; i++) {
            days[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setDisplayedValues(days);
        // setValue does not fire the change listeners, and time already holds these values.
        dayPicker.setValue(DAYS);
        hourPicker.setValue(time.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(time.get(Calendar.MINUTE));
    }
}
