/*
 * Click handler that opens the radar manager screen for the map activity's current location,
 * passing its station id under "locationid" and requesting a result with request code 0.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.view.View;

final class RadarManagerLaunchListener implements View.OnClickListener {

  final GoogleMapRadarViewerActivity mapActivity;

  RadarManagerLaunchListener(final GoogleMapRadarViewerActivity mapActivity) {
    this.mapActivity = mapActivity;
  }

  public final void onClick(final View v) {
    final Intent intent = new Intent(mapActivity, RadarManagerActivity.class);
    intent.putExtra("locationid", mapActivity.location.getStationId());
    mapActivity.startActivityForResult(intent , 0);
  }

}
