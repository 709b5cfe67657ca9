package com.zalvira.beweather;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * This class incorporates features that allow the creation of a title bar that can be styled. Activities that
 * don't use the action bar also get a Home button in the custom title bar.
 */
public abstract class AbstractCustomTitleListActivity extends ListActivity
{
	private TextView titleView;
	private Button homeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The action bar path and the custom title path are exclusive. addTitlebarView and
		// setTitle branch on the same SDK 11 boundary.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			this.setContentView(getLayoutId());
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			// The feature request must precede setContentView, and setFeatureInt must follow it.
			// Changing this order makes the window throw or ignore the custom title.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			this.setContentView(getLayoutId());
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
			homeButton = ((Button) findViewById(ViewIds.homeButton));
			if(homeButton != null)
			{
				homeButton.setOnClickListener(new FinishClickListener(this));

				final String action = getIntent().getAction();

				// Hidden when this activity is the launch entry point, since there is no previous
				// activity to return to. INVISIBLE rather than GONE keeps the title bar layout
				// stable.
				if(action != null && action.equals(Intent.ACTION_MAIN))
				{
					homeButton.setVisibility(View.INVISIBLE);
				}
			}
			// The framework set the label before the custom title view existed, so it is applied
			// again here.
			this.setTitle(this.getTitle());
		}
	}

	public void addTitlebarView(View view)
	{
		// No-op on SDK 11 and above. It also does nothing when the layout lacks a titlebar
		// container.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			final ViewGroup titlebar = (ViewGroup) findViewById(ViewIds.titlebarContainer);
			if(titlebar != null)
			{
				titlebar.addView(view);
			}
		}						
	}

	/**
	 * Override the parent implementation so the simple textview is set instead (if applicable, this is when using
	 * versions of the SDK lower than 11), so styling can be applied to it.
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
			// Cached after the first successful lookup. If the custom title is not installed yet,
			// the call is silently dropped.
			if(titleView == null)
			{
				titleView = ((TextView) findViewById(ViewIds.titleText));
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

		// Returns true whatever the item, so every selection is reported as handled.
		return true;
	}

	/**
	 * Returns the resource identifier of the layout to use for the current activity
	 */
	protected abstract int getLayoutId();
}
