/*
 * Stores an ARGB colour int through the Preference persistence calls and edits it in a dialog
 * built in code. Each time the dialog opens, onCreateDialogView builds a swatch and four 0–255
 * sliders. onBindDialogView then loads the stored colour into them. onProgressChanged repaints the
 * swatch whenever any slider moves, and onDialogClosed writes the slider colour back on OK.
 * mDefault, taken from the XML default in onSetInitialValue, is the fallback whenever nothing is
 * stored.
 */
package com.zalvira.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference holding a colour as an int (0xAARRGGBB), the form the app reads with getInt. Its
 * dialog shows the current colour in a swatch above one slider per channel (alpha, red, green,
 * blue); OK stores the colour shown. android:defaultValue takes the same int, e.g. "0xffffffff".
 */
public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Slider labels; their order (alpha, red, green, blue) is also the index order used by
     * mChannels, onBindDialogView and getShownColor.
     */
    private static final String[] CHANNELS = {"Alpha", "Red", "Green", "Blue"};

    /**
     * Refilled with new bars each time onCreateDialogView runs, so it holds the bars of the dialog
     * being shown.
     */
    private final SeekBar[] mChannels = new SeekBar[CHANNELS.length];
    private View mSwatch;
    /**
     * Fallback used by getColor and onGetDefaultValue when the XML gives no default.
     */
    private int mDefault = Color.WHITE;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stored colour, or the default when none is stored. */
    public int getColor() {
        return getPersistedInt(mDefault);
    }

    @Override
    protected View onCreateDialogView() {
        // 16 dp converted to pixels; at density 2 this is 32 px, which makes the swatch 96 px
        // tall.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        mSwatch = new View(getContext());
        layout.addView(mSwatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * padding));
        for (int i = 0; i < CHANNELS.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(CHANNELS[i]);
            layout.addView(label);
            mChannels[i] = new SeekBar(getContext());
            // A maximum of 255 makes each bar's progress exactly one 8-bit channel value.
            mChannels[i].setMax(255);
            layout.addView(mChannels[i]);
        }
        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int color = getColor();
        int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < CHANNELS.length; i++) {
            // Progress is set before the listener is attached, and the swatch is painted once
            // after all four bars hold the stored values.
            mChannels[i].setProgress(values[i]);
            mChannels[i].setOnSeekBarChangeListener(this);
        }
        mSwatch.setBackgroundColor(color);
    }

    /** The colour the sliders show. */
    private int getShownColor() {
        // Bars 0 to 3 are alpha, red, green and blue, so alpha 255, red 255 and green and blue 0
        // give 0xffff0000.
        return Color.argb(mChannels[0].getProgress(), mChannels[1].getProgress(), mChannels[2].getProgress(),
                mChannels[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mSwatch.setBackgroundColor(getShownColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // mSwatch is null only if no dialog view was ever built, in which case there are no bars
        // to read.
        if (positiveResult && mSwatch != null) {
            int color = getShownColor();
            // A change listener returning false keeps the previously stored colour.
            if (callChangeListener(color)) {
                persistInt(color);
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Resolves the XML attribute as a colour and falls back to mDefault, white at this point,
        // when the attribute is missing.
        return a.getColor(index, mDefault);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Without an XML default, white is kept as the fallback.
        if (defaultValue != null) {
            mDefault = (Integer) defaultValue;
        }
        // On first use the default is written so that readers calling getInt find a stored value.
        if (!restorePersistedValue) {
            persistInt(mDefault);
        }
    }
}
