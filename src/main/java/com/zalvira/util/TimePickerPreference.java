/*
 * Stores a time of day as a zero-padded 24-hour "HH:mm" string and edits it with a TimePicker
 * created for each dialog. Stored values pass through parse, which turns "H:mm" into minutes of
 * the day or -1, and format, which turns an hour and minute back into the padded form. getTime,
 * onBindDialogView and onSetInitialValue all go through this pair, so a loosely written default
 * such as "7:5" is read as 07:05. mDefault is the fallback string when nothing is stored.
 */
package com.zalvira.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A preference holding a time of day, chosen with a TimePicker in its dialog and persisted as a
 * 24-hour "HH:mm" String (android:defaultValue uses the same form).
 */
public class TimePickerPreference extends DialogPreference {
    /**
     * Replaced each time the dialog view is created, and null until the first dialog opens.
     */
    private TimePicker mPicker;
    private String mDefault;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stored time as "HH:mm", or "" when none is stored. */
    public String getTime() {
        // For example, " 9 : 30 " parses to 570 minutes, which is hour 9 and minute 30, giving
        // "09:30".
        int minutes = parse(getPersistedString(mDefault));
        return minutes < 0 ? "" : format(minutes / 60, minutes % 60);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new TimePicker(getContext());
        return mPicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int minutes = parse(getPersistedString(mDefault));
        // When neither the stored value nor the default is valid, the picker opens at the current
        // local time.
        if (minutes < 0) {
            Calendar now = Calendar.getInstance();
            minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        }
        // The picker follows the device's 12/24-hour setting, but the stored string is always
        // 24-hour.
        mPicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        mPicker.setCurrentHour(minutes / 60);
        mPicker.setCurrentMinute(minutes % 60);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && mPicker != null) {
            mPicker.clearFocus(); // commits a value typed into the picker's fields
            String value = format(mPicker.getCurrentHour(), mPicker.getCurrentMinute());
            if (callChangeListener(value)) {
                persistString(value);
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Stays null when the XML has no default, and getTime then returns "".
        mDefault = (String) defaultValue;
        // Only a valid default is written on first use, normalised through getTime, so "7:5" is
        // stored as "07:05"; an invalid default leaves nothing stored.
        if (!restorePersistedValue && parse(mDefault) >= 0) {
            persistString(getTime());
        }
    }

    /** Minutes of the day for "H:mm", or -1 if the value is missing or malformed. */
    private static int parse(String value) {
        if (value == null) {
            return -1;
        }
        // With no colon, indexOf gives -1 and substring throws; non-numeric parts fail in parseInt
        // instead. Both cases reach the catch and return -1.
        int colon = value.indexOf(':');
        try {
            int hour = Integer.parseInt(value.substring(0, colon).trim());
            int minute = Integer.parseInt(value.substring(colon + 1).trim());
            boolean valid = hour >= 0 && hour < 24 && minute >= 0 && minute < 60;
            return valid ? hour * 60 + minute : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String format(int hour, int minute) {
        // Locale.US keeps the digits ASCII whatever the device language, so parse can read the
        // value back.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
