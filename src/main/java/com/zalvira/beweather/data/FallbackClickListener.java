/*
 * Pressing any button of the dialog it listens to opens the fallback dialog on the stored context;
 * the download dialog uses it for its No button.
 */
package com.zalvira.beweather.data;

import android.content.Context;
import android.content.DialogInterface;

final class FallbackClickListener implements DialogInterface.OnClickListener {

    final WeatherVideos videos;

    final Context context;

    FallbackClickListener(WeatherVideos videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        videos.showFallbackDialog(context);
    }

}
