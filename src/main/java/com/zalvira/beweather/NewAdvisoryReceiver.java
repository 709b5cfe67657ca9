/*
 * Handles a broadcast naming a location and some of its advisory ids. It keeps the ids whose event
 * type passes the user's notification filters and folds them into a running notification summary
 * held in shared preferences. That summary is the visibility state, the last location id and name,
 * the last event text and a total count. It is read first, updated from the kept ids, written back
 * in one commit, and only then is AdvisoryNotificationHelper.postAdvisoryNotification called.
 * Nothing is stored or posted when extras are missing, the location is unknown or has advisories
 * disabled, or no advisory passes the filters.
 */
package com.zalvira.beweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvira.beweather.data.Advisory;
import com.zalvira.beweather.data.Location;

import java.util.ArrayList;

public class NewAdvisoryReceiver extends BroadcastReceiver {

	@Override
	@SuppressWarnings( "unused" )
	public void onReceive( Context context, Intent intent ) {
		// Any exception raised while processing is logged below; nothing is stored or posted after
		// it.
		try {
			if ( intent.getExtras() != null ) {
				String locationId = intent.getExtras().getString( "locationid" );
				ArrayList<String> advisoryIds = intent.getExtras().getStringArrayList( "advisoryids" );

				if ( locationId != null && advisoryIds != null ) {
					SharedPreferences prefs = Weather.getInstance().getPreferences();
					int visibility = prefs.getInt( "visiblenotification", 0 );

					String lastLocationId = prefs.getString( "visibilenotificationlastlocationid", "" );
					String lastLocationName = prefs.getString( "visibilenotificationlastlocationname", "" );
					String lastAdvisoryEvent = prefs.getString( "visibilenotificationlastadvisoryevent", "" );
					int advisoryCount = prefs.getInt( "visibilenotificationadvisorycount", 0 );

					Location location = Weather.getInstance().getLocations().findLocation( locationId );
					if ( location != null && location.isAdvisoryEnabled() ) {
						// check filters
						ArrayList<String> notifyIds = new ArrayList<String>();
						for ( int i = 0; i < advisoryIds.size(); i++ ) {
							String advisoryId = advisoryIds.get( i );
							Advisory advisory = location.findAdvisory( advisoryId );
							// Spaces are stripped to build the filter key, so an event "Flood
							// Watch" is checked under advisorynotifyfilter.FloodWatch.
							String event = advisory.getText( "event" ).replace( " ", "" );
							if ( prefs.contains( "advisorynotifyfilter." + event ) ) {
								if ( prefs.getBoolean( "advisorynotifyfilter." + event, true ) ) {
									notifyIds.add( advisoryId );
								}
							}
							else {
								// Event types with no key of their own fall back to the shared
								// "other" switch; both default to notifying when unset.
								if ( prefs.getBoolean( "advisorynotifyfilter.other", true ) ) {
									notifyIds.add( advisoryId );
								}
							}
						}

						if ( !notifyIds.isEmpty() ) {
							int newVisibility = visibility;
							// Traced: 0 becomes 1 for a single advisory and 2 for several; 1 or 2
							// become 2 for the same location as last time and 3 for a different
							// one; 3 or any other value stays unchanged.
							if ( visibility == 2 || visibility == 1 ) {
								if ( locationId.equals( lastLocationId ) ) {
									// location same
									newVisibility = 2;
								}
								else {
									// location different
									newVisibility = 3;
								}
							}
							else {
								if ( visibility == 0 ) {
									if ( notifyIds.size() == 1 ) {
										newVisibility = 1;
									}
									else {
										newVisibility = 2;
									}
								}
							}

							// The event text is replaced only when exactly one advisory passes;
							// for several, the previously stored text is kept.
							if ( notifyIds.size() == 1 ) {
								Advisory advisory = location.findAdvisory( notifyIds.get( 0 ) );
								if ( advisory != null ) {
									lastAdvisoryEvent = advisory.getText( "event" );
								}
								else {
									lastAdvisoryEvent = "New Advisory";
								}
							}
							lastLocationName = location.getName();
							// The count accumulates across broadcasts, e.g. 2 stored plus 3 new
							// gives 5.
							advisoryCount = advisoryCount + notifyIds.size();

							SharedPreferences.Editor edit = prefs.edit();
							edit.putInt( "visiblenotification", newVisibility );
							edit.putString( "visibilenotificationlastlocationid", locationId );
							edit.putString( "visibilenotificationlastlocationname", lastLocationName );
							edit.putString( "visibilenotificationlastadvisoryevent", lastAdvisoryEvent );
							edit.putInt( "visibilenotificationadvisorycount", advisoryCount );
							// commit writes synchronously, so the new summary is stored before the
							// notification is posted.
							edit.commit();

							AdvisoryNotificationHelper.postAdvisoryNotification( context );
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			Log.e( "BeWeather", "Failed triggering advisory notification " + e.getMessage() + " " + e.getClass() );
		}
	}

}
