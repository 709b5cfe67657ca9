package com.zalvira.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A list of the fonts the widgets can draw with, in the value forms the font loader reads:
 * "Default" (value ""), then each .ttf/.otf in the APK's "fonts" asset folder as
 * "asset://fonts/NAME.ttf", then each .ttf/.otf in BeWeather on external storage as
 * "file:///ABSOLUTE/PATH.ttf". Entries show the file name without its extension. The list is
 * rebuilt each time the dialog opens, so newly copied fonts appear.
 */
public class TypefacePickerPreference extends ListPreference {
    private static final String FONT_ASSETS = "fonts";

    public TypefacePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filled at once, so the entries are there for value and summary lookups before the dialog
        // opens.
        loadFonts();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Rebuilt before super builds the list, so it shows the fresh entries.
        loadFonts();
        super.onPrepareDialogBuilder(builder);
    }

    private void loadFonts() {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        names.add("Default");
        values.add("");

        String[] assets = null;
        try {
            assets = getContext().getAssets().list(FONT_ASSETS);
        } catch (IOException e) {
            // no bundled fonts
        }
        if (assets != null) {
            // Case-insensitive, so "arial" and "Arial" sort together.
            Arrays.sort(assets, String.CASE_INSENSITIVE_ORDER);
            for (String asset : assets) {
                if (isFont(asset)) {
                    names.add(baseName(asset));
                    values.add("asset://" + FONT_ASSETS + "/" + asset);
                }
            }
        }

        // listFiles returns null when the folder is missing or unreadable.
        File[] files = new File(Environment.getExternalStorageDirectory(), "BeWeather")
                .listFiles();
        if (files != null) {
            // Sorted by path.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && isFont(file.getName())) {
                    names.add(baseName(file.getName()));
                    values.add("file://" + file.getAbsolutePath());
                }
            }
        }

        setEntries(names.toArray(new CharSequence[names.size()]));
        setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    private static boolean isFont(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name like ".ttf" whole.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
