/*
 * On click, flips the forecast bar between open and closed, passing true as setForecastBarOpen's
 * second argument.
 */
package com.zalvira.beweather;

import android.view.View;
import android.view.View.OnClickListener;

final class ToggleClickListener implements OnClickListener {

	final MainActivity activity;

	ToggleClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setForecastBarOpen(!activity.isForecastBarOpen(), true);
	}
}
