/*
 * Runnable that calls refreshIfMoved on the radar map activity's overlay each time it is run.
 */
package com.zalvira.beweather;

final class GoogleMapRadarRefresher implements Runnable {

  final GoogleMapRadarViewerActivity mapActivity;

  GoogleMapRadarRefresher(final GoogleMapRadarViewerActivity activity) {
    this.mapActivity = activity;
  }

  public final void run() {
    mapActivity.radarOverlay.refreshIfMoved();
  }

}
