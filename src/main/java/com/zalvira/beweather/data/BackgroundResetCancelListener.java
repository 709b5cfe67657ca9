/*
 * Cancelling the dialog it listens to stores the solid background type in the app's shared
 * preferences through WeatherVideos.resetBackgroundType.
 */
package com.zalvira.beweather.data;

import android.content.DialogInterface;

final class BackgroundResetCancelListener implements DialogInterface.OnCancelListener {

    final WeatherVideos videos;

    BackgroundResetCancelListener(WeatherVideos videos) {
        this.videos = videos;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        WeatherVideos.resetBackgroundType();
    }

}
