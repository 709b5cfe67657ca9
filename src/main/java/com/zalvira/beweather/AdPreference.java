/*
 * A preference row that carries a banner ad: the base Preference builds its usual row view, then
 * an ad view is appended to it and an ad request starts each time the row view is created.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

public class AdPreference extends Preference
{
	public AdPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public AdPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		final View layout = super.onCreateView(parent);
		// The preference's context must be an Activity, since the ad view is built from one, and
		// the row view from the base class must be a LinearLayout for the addView cast below.
		final Activity prefsActivity = (Activity) getContext();
		final AdView adView = new AdView(prefsActivity, com.google.ads.AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); //$NON-NLS-1$

		((LinearLayout) layout).addView(adView);
		adView.loadAd(new com.google.ads.AdRequest());

		return layout;
	}
}
