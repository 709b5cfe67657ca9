/*
 * Pressing any button of the dialog it listens to stores the solid background type, whatever the
 * which argument holds.
 */
package com.zalvira.beweather.data;

import android.content.DialogInterface;

final class BackgroundResetClickListener implements DialogInterface.OnClickListener {

    final WeatherVideos videos;

    BackgroundResetClickListener(WeatherVideos videos) {
        this.videos = videos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WeatherVideos.resetBackgroundType();
    }

}
