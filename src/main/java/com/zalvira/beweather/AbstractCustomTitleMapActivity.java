package com.zalvira.beweather;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapActivity;

public abstract class AbstractCustomTitleMapActivity extends MapActivity
{
	private TextView titleView;
	private Button homeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The Home button exists only on the pre-SDK 11 custom title path. Newer versions use the
		// action bar's up affordance instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			this.setContentView(getLayoutId());
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			// The request must come before setContentView, and the custom title layout must be set
			// after it. Otherwise the window throws or shows the default title.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			this.setContentView(getLayoutId());
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
			homeButton = (Button) findViewById(ViewIds.homeButton);
			if(homeButton != null)
			{
				homeButton.setOnClickListener(new MapFinishClickListener(this));

				final String action = getIntent().getAction();

				// A main-action launch has nothing to return to, so the button is hidden. Its
				// space is kept.
				if(action != null && action.equals(Intent.ACTION_MAIN))
				{
					homeButton.setVisibility(Button.INVISIBLE);
				}
			}

			// Re-applies the current title so that it appears in the custom text view.
			this.setTitle(this.getTitle());
		}

	}

	public void addTitlebarView(View view)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			final ViewGroup titlebar = (ViewGroup) this.findViewById(ViewIds.titlebarContainer);

			if(titlebar != null)
			{
				titlebar.addView(view);
			}
		}
	}

	// Override the parent implementation so that on versions below SDK 11 the simple textview is set instead,
	// so styling can be applied to it.
	@Override
	public void setTitle(CharSequence title)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			super.setTitle(title);
		}
		else
		{
			if(titleView == null)
			{
				// Retries the lookup on each call until the view exists, then reuses it.
				titleView = (TextView) this.findViewById(ViewIds.titleText);
			}
			if(titleView != null)
			{
				titleView.setText(title);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		/*
		 * If the user pressed the app icon button in the Action Bar, just close the current activity,
		 * and go back to the previous one.
		 */
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		
		// Always reports the item as handled.
		return true;
	}

	protected abstract int getLayoutId();
}
