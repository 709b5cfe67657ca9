/*
 * Pressing any button of the dialog it listens to starts installing the weather videos at a fixed
 * 800 by 480 size.
 */
package com.zalvira.beweather.data;

import android.content.Context;
import android.content.DialogInterface;

import com.zalvira.beweather.Weather;

final class DownloadClickListener implements DialogInterface.OnClickListener {

    final WeatherVideos videos;

    final Context context;

    DownloadClickListener(WeatherVideos videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The call goes through the Weather singleton rather than the held videos field, so the
        // install runs on whatever object getWeatherVideos returns.
        Weather.getInstance().getWeatherVideos()
                .startDownload(context, 800, 480);
    }
}
