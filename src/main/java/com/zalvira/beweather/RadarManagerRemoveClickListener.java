package com.zalvira.beweather;

import android.content.DialogInterface;

final class RadarManagerRemoveClickListener implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The position was captured when the dialog was built, and the list is refreshed after
        // removal.
        activity.location.removeMedia(position);
        activity.mediaAdapter.notifyDataSetChanged();
    }

    RadarManagerRemoveClickListener(RadarManagerActivity radarmanageractivity, int i)
    {
    	activity = radarmanageractivity;
    	position = i;
    }

    
    final RadarManagerActivity activity;
    final int position;
}
