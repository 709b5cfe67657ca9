/*
 * Cancelling the dialog it listens to opens the fallback dialog on the stored context, whose OK or
 * cancel then resets the background to solid.
 */
package com.zalvira.beweather.data;

import android.content.Context;
import android.content.DialogInterface;

final class FallbackCancelListener implements DialogInterface.OnCancelListener {

    final WeatherVideos videos;

    final Context context;

    FallbackCancelListener(WeatherVideos videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        videos.showFallbackDialog(context);
    }

}
