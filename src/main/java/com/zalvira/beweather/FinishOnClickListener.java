/*
 * Click listener that closes its activity by calling finish on every click.
 */
package com.zalvira.beweather;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
	final AbstractCustomTitleActivity activity;

	FinishOnClickListener(AbstractCustomTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
