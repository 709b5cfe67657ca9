/*
 * Dialog button listener that removes the location's media entry at the position given when it was
 * created, then tells the list adapter to refresh.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class RadarManagerRemoveClickListener implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.location.removeMedia(position);
        // Without this call the list would keep showing the removed entry.
        activity.mediaAdapter.notifyDataSetChanged();
    }

    RadarManagerRemoveClickListener(RadarManagerActivity activity, int position)
    {
    	this.activity = activity;
    	this.position = position;
    }

    
    final RadarManagerActivity activity;
    final int position;
}
