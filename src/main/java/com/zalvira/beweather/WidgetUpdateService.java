package com.zalvira.beweather;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zalvira.util.WakefulIntentService;

import java.util.Vector;

// Runs queued widget updates in a WakefulIntentService so that they complete
// even while the device is sleeping
public class WidgetUpdateService extends WakefulIntentService {	
	// queue of widgets waiting for an update
	private static Vector pendingUpdates=new Vector();
	Handler handler=new Handler();

	public WidgetUpdateService() {
		super("WidgetUpdateService");
	}

	// Static function to simplify external callers
	public static void enqueueUpdate(final WidgetBase widget) {
		pendingUpdates.add(widget);
	}


	@Override
	protected final void handleWakefulIntent(final Intent intent) {
		// take a local copy of the pending updates so that new requests can
		// queue up while this batch is processed
		try {
			// Both under the queue's lock, so no update is enqueued between clone and clear.
			final Vector pending;
			synchronized(pendingUpdates) {
				pending=(Vector)pendingUpdates.clone();
				pendingUpdates.clear();
			}

			// now process all the pending update requests
			while(pending.isEmpty()==false) {
				final WidgetBase widget=(WidgetBase)pending.remove(0);
				// One widget's failure is logged and the others are still updated.
				try {
					widget.updateAllWidgets();
				} catch(final Exception e) {
					Log.e("BeWeather","Failed executing widget update jobs "+e.getMessage()+" "+e.getClass());
				}
			}
		} catch(final Exception e) {
			Log.e("BeWeather","Failed executing widget update jobs "+e.getMessage()+" "+e.getClass());
		}
	}
}
