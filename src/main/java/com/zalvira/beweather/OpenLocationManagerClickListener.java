/*
 * On a view click, starts LocationManagerActivity from the main activity with an explicit intent
 * carrying no extras.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class OpenLocationManagerClickListener implements OnClickListener {

	final MainActivity activity;

	OpenLocationManagerClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity, LocationManagerActivity.class);
		activity.startActivity(i);
	}
}
