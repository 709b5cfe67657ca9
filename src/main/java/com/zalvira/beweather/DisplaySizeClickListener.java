/*
 * On a dialog click, starts the weather video download for the activity, sized to the default
 * display's width and height in pixels.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Display;

final class DisplaySizeClickListener implements OnClickListener {

	final MainActivity activity;

	DisplaySizeClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Weather.getInstance().getWeatherVideos().startDownload(activity, display.getWidth(), display.getHeight());
	}
}
