package com.zalvira.beweather;

import android.content.SharedPreferences;

final class BasePreferencesChangeListener
  implements SharedPreferences.OnSharedPreferenceChangeListener {

  final BasePreferencesActivity preferencesActivity;

  BasePreferencesChangeListener(final BasePreferencesActivity preferencesActivity) {
    this.preferencesActivity = preferencesActivity;
  }

  /**
   * Any changed key, of any kind, has its summary refreshed.
   */
  public final void onSharedPreferenceChanged(
      final SharedPreferences sharedPreferences, final String key) {
    preferencesActivity.updateSummary(key);
  }

}
