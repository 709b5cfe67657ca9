/*
 * Shows every active advisory of one location, chosen by the "locationid" intent extra, as a stack
 * of inflated entries below the title bar. It also lets the user share the first advisory, either
 * through a chooser from the share button or, on Android 4.0 and later, through the action bar's
 * share provider. Both share paths build their intent with createShareIntent, and each acts only
 * when the location has at least one advisory.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.zalvira.beweather.data.Advisory;
import com.zalvira.beweather.data.Location;

import java.net.URLEncoder;

/**
 * Displays a list of active advisories for a particular location (city).
 */
public class AdvisoryActivity extends AbstractCustomTitleActivity
{
	/**
	 * Resolved once in onCreate; the share methods read its advisories later without looking the
	 * location up again.
	 */
	private Location location;
	private ViewGroup advisoryContainer;

	@Override
	protected final int getLayoutId()
	{
		// Read by the base class's onCreate, which sets this layout as the content view before
		// this class looks up advisoryContainer.
		return LayoutIds.advisory;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle extras = getIntent().getExtras();
		final Weather weather = Weather.getInstance();

		// The intent must carry extras with a "locationid" naming a location the shared Weather
		// instance knows, because the result is used below without a null check.
		String locationId = extras.getString("locationid");
		location = weather.getLocations().findLocation(locationId);
		// Runs after the base onCreate, so on pre-Honeycomb platforms the custom title text view
		// already exists and receives this name.
		this.setTitle(location.getName());

		advisoryContainer = (ViewGroup) this.findViewById(ViewIds.advisoryContainer);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.getActionBar();
		}
		
		for(int counter = 0; counter < location.getAdvisoryCount(); counter++)
		{
			final Advisory advisory = location.getAdvisory(counter);

			// Each advisory gets its own inflated entry; with a null parent the XML root's layout
			// attributes are not applied, and addView supplies default layout parameters instead.
			ViewGroup advisoryEntryLayout = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.advisoryItem, null);
			TextView eventText = (TextView) advisoryEntryLayout.findViewById(ViewIds.itemText);
			TextView effectiveText = (TextView) advisoryEntryLayout.findViewById(ViewIds.effectiveText);
			TextView expiresText = (TextView) advisoryEntryLayout.findViewById(ViewIds.expiresText);
			TextView descriptionText = (TextView) advisoryEntryLayout.findViewById(ViewIds.descriptionText);
			eventText.setText(advisory.getText("event"));
			effectiveText.setText("Effective: " + advisory.getText("effective"));
			expiresText.setText("Expires: " + advisory.getText("expires"));
			descriptionText.setText(advisory.getText("description"));

			advisoryContainer.addView(advisoryEntryLayout);
		}
	}

	public void onShareClicked(View view)
	{
		// The guard matters because createShareIntent returns null when the location has no
		// advisories.
		if(location.getAdvisoryCount() > 0)
		{
			startActivity(Intent.createChooser(createShareIntent(), ""));
		}	
	}

	@Override
	public void onStart()
	{
		super.onStart();
		AnalyticsHelper.startAnalytics(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}

	/*
	 * For devices with the action bar (Android 4.0+), bind the ShareActionProvider to the activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(MenuRes.advisoryMenu, menu);

		// The share provider is wired up only on 4.0 and later; older platforms share through
		// onShareClicked. With no advisories, the menu item gets no share intent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if(location.getAdvisoryCount() > 0)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) menu.findItem(ViewIds.shareAction).getActionProvider();
				// Gives this provider its own history file, so the ranking of share targets here
				// is kept apart from other share providers.
				shareProvider.setShareHistoryFileName("advisory.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}

		return true;
	}
	
	/**
	 * Creates an intent that is used for sharing.
	 * @return The intent needed for sharing details of the first advisory that exists for the current location.
	 */
	private Intent createShareIntent()
	{
		if(location.getAdvisoryCount() > 0)
		{
			final Advisory advisory = location.getAdvisory(0);
			// Only the advisory at index 0 is shared, and the place name comes from the location's
			// current conditions rather than from the Location itself.
			final String advisoryTitle = advisory.getText("event") + " for " + location.getCurrentConditions().getText("locationname") + " #beweather";
			final String advisoryText = advisory.getText("event") + " for " + location.getCurrentConditions().getText("locationname") + " #beweather";
			// The advisory id is URL-encoded so it can sit in the query string; the leading space
			// keeps it apart from the text when the two are joined for EXTRA_TEXT.
			final String advisoryUrl = " http://www.weatherapp.example/berryweather/advisory.php?advisory_id=" + URLEncoder.encode(advisory.getText("id"));
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, advisoryTitle);
			intent.putExtra(Intent.EXTRA_TEXT, advisoryText + advisoryUrl);
			
			return intent;
		}
		else
		{
			return null;
		}
	}
}
