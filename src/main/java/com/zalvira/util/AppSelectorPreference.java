package com.zalvira.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick an app to launch. The dialog lists the extra pseudo-apps given to
 * {@link #addExtraApp} first, then every launcher activity sorted by label. The choice is
 * persisted as a String: the pseudo-app's package name (e.g. "__radar") for an extra, or
 * "package/activityClass" (ComponentName.flattenToString) for an installed app.
 */
public class AppSelectorPreference extends DialogPreference {
    private final List<ApplicationInfo> mExtras = new ArrayList<ApplicationInfo>();
    private String[] mValues;

    public AppSelectorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a pseudo-app: its packageName is the stored value and its name is the label shown.
     */
    public void addExtraApp(ApplicationInfo app) {
        mExtras.add(app);
    }

    /** Label of the chosen app, "" when none is chosen, or the stored value if it is gone. */
    public String getAppLabel() {
        // Nothing stored reads as null and yields an empty label.
        String value = getPersistedString(null);
        if (value == null || value.length() == 0) {
            return "";
        }
        for (ApplicationInfo extra : mExtras) {
            if (value.equals(extra.packageName)) {
                // An extra without a name shows its stored value instead.
                return extra.name == null ? value : extra.name.trim();
            }
        }
        PackageManager pm = getContext().getPackageManager();
        try {
            // A value without a '/' does not unflatten, so it is looked up as a bare package name.
            ComponentName component = ComponentName.unflattenFromString(value);
            if (component != null) {
                return pm.getActivityInfo(component, 0).loadLabel(pm).toString();
            }
            return pm.getApplicationInfo(value, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An app that has been uninstalled shows its raw stored value.
            return value;
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        final PackageManager pm = getContext().getPackageManager();
        List<String[]> apps = new ArrayList<String[]>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ActivityInfo activity = info.activityInfo;
            String value = new ComponentName(activity.packageName, activity.name)
                    .flattenToString();
            apps.add(new String[] {info.loadLabel(pm).toString(), value});
        }
        Collections.sort(apps, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // Sorted by label, ignoring case.
                return a[0].compareToIgnoreCase(b[0]);
            }
        });
        // Inserting at index 0 in reverse keeps the extras in addExtraApp order at the top. For
        // example, with extras A and B, B goes in first and then A, giving A, B, then the apps.
        for (int i = mExtras.size() - 1; i >= 0; i--) {
            ApplicationInfo extra = mExtras.get(i);
            apps.add(0, new String[] {extra.name, extra.packageName});
        }

        String current = getPersistedString(null);
        String[] labels = new String[apps.size()];
        mValues = new String[apps.size()];
        // Stays -1 when the stored value matches no row, so no row is checked.
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            // A null label shows the value instead.
            labels[i] = apps.get(i)[0] == null ? apps.get(i)[1] : apps.get(i)[0].trim();
            mValues[i] = apps.get(i)[1];
            // If two rows share a value, the later one is checked.
            if (mValues[i].equals(current)) {
                checked = i;
            }
        }
        builder.setSingleChoiceItems(labels, checked, this);
        // Removes the OK button; tapping a row commits the choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // List rows have indexes >= 0; the dialog buttons use negative ids.
        if (which >= 0 && mValues != null && which < mValues.length) {
            String value = mValues[which];
            if (callChangeListener(value)) {
                persistString(value);
                // notifyChanged refreshes the summary that getAppLabel feeds.
                notifyChanged();
            }
            // The dialog closes after a row tap even when the change listener rejects the value.
            dialog.dismiss();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a String, the type that persistString stores.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A restored value needs no action, since getPersistedString reads it on demand. The
        // default is stored only when there is nothing to restore.
        if (!restorePersistedValue && defaultValue != null) {
            persistString((String) defaultValue);
        }
    }
}
