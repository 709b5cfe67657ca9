package com.zalvira.beweather;

import android.content.SharedPreferences;

final class BasePreferencesChangeListener
  implements SharedPreferences.OnSharedPreferenceChangeListener {

  final BasePreferencesActivity preferencesActivity;

  BasePreferencesChangeListener(final BasePreferencesActivity preferencesActivity) {
    this.preferencesActivity = preferencesActivity;
  }

  /**
   * Any changed key, of any kind, has its summary refreshed; the temperature notification and the
   * auto-update alarm follow their settings at once.
   */
  public final void onSharedPreferenceChanged(
      final SharedPreferences sharedPreferences, final String key) {
    preferencesActivity.updateSummary(key);
    if (key.startsWith("tempnotify")) {
      TempNotificationHelper.updateTempNotification(preferencesActivity);
    } else if (key.startsWith("autoupdate")) {
      UpdateService.scheduleNextUpdate(preferencesActivity);
    }
  }

}
