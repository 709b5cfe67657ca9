/*
 * Opens a Flurry analytics session for the given context using a fixed key string.
 */
package com.zalvira.beweather;

import android.content.Context;

public final class AnalyticsHelper
{
	public static void startAnalytics(Context context)
	{
		com.flurry.android.FlurryAgent.a();
		com.flurry.android.FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}
}
