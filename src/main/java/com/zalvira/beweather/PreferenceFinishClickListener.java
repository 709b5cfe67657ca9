/*
 * Click handler that finishes the custom-title preference activity it was created with.
 */
package com.zalvira.beweather;

import android.view.View;
import android.view.View.OnClickListener;

final class PreferenceFinishClickListener implements OnClickListener {

	final AbstractCustomTitlePreferenceActivity activity;

	PreferenceFinishClickListener(AbstractCustomTitlePreferenceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
