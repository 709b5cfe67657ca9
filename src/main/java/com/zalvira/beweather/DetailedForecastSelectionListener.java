/*
 * On selecting a detailed forecast entry, shows the source's condition through the activity's
 * showConditionDetails.
 */
package com.zalvira.beweather;

import com.zalvira.beweather.condition.ConditionSource;
import com.zalvira.beweather.condition.SelectionListener;

final class DetailedForecastSelectionListener implements SelectionListener {

	final MainActivity activity;

	DetailedForecastSelectionListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onSelected(ConditionSource source) {
		activity.showConditionDetails(source.getCondition());
	}
}
