/*
 * Click handler that closes the map screen by finishing the custom-title map activity it was built
 * with.
 */
package com.zalvira.beweather;

import android.view.View;
import android.view.View.OnClickListener;

final class MapFinishClickListener implements OnClickListener {

	final AbstractCustomTitleMapActivity activity;

	MapFinishClickListener(AbstractCustomTitleMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
