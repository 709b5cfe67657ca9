package com.zalvira.beweather;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public abstract class AbstractCustomTitlePreferenceActivity extends PreferenceActivity
{
	private TextView titleView;
	private Button homeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate sets up this activity's list content, so the feature must be requested
		// before it runs. Calling super first, as the sibling classes do, would make
		// requestWindowFeature throw.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			super.onCreate(savedInstanceState);
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			super.onCreate(savedInstanceState);
			// Only valid after super.onCreate has installed the content view.
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
			homeButton = (Button) findViewById(ViewIds.homeButton);
			if(homeButton != null)
			{
				homeButton.setOnClickListener(new PreferenceFinishClickListener(this));
			
				final String action = getIntent().getAction();
				// Hidden when started as the main entry, because there is no previous screen.
				// INVISIBLE keeps its slot.
				if(action != null && action.equals(Intent.ACTION_MAIN))
				{
					homeButton.setVisibility(View.INVISIBLE);
				}
			}
			// The custom text view did not exist when the title was first set, so it is set again
			// here.
			this.setTitle(this.getTitle());
		}
	}
	
	public void addTitlebarView(View view)
	{
		// Ignored on SDK 11 and above, and when no titlebar container exists.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			final ViewGroup titlebar = (ViewGroup) this.findViewById(ViewIds.titlebarContainer);
			if(titlebar != null)
			{
				titlebar.addView(view);
			}
		}
	}
	
	/**
	 * Override the parent implementation so the simple textview is set instead if the user's
	 * Android version is older than SDK 11, so styling can be applied to it.
	 */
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
				// Looked up lazily and cached once found. A call made before the title view exists
				// shows nothing.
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

		// Every menu item is reported as handled.
		return true;
	}
}
