package com.zalvira.beweather;

import android.app.TabActivity;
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
public abstract class AbstractCustomTitleTabActivity extends TabActivity
{
	private TextView titleView;
	private Button homeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Below SDK 11 a custom title with a Home button is used. From SDK 11 the action bar's
		// home-as-up is used instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			this.setContentView(getLayoutId());
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			// Features must be requested before setContentView. The custom title layout can only
			// be applied after it, so this order is required.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			this.setContentView(getLayoutId());
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
			homeButton = (Button) findViewById(ViewIds.homeButton);
			if(homeButton != null)
			{
				homeButton.setOnClickListener(new TabFinishClickListener(this));
			
				final String action = getIntent().getAction();
				// With a main-action launch there is no previous activity, so the button is
				// hidden. INVISIBLE keeps the title layout from shifting.
				if(action != null && action.equals(Intent.ACTION_MAIN))
				{
					homeButton.setVisibility(View.INVISIBLE);
				}
			}
			// Copies the manifest title into the custom text view, which was created after the
			// framework set it.
			this.setTitle(this.getTitle());
		}
	}
	
	public void addTitlebarView(View view)
	{
		// Does nothing on SDK 11 and above, or when the layout lacks a titlebar container.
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
			// The lookup is cached once it succeeds. Until then each call retries and shows
			// nothing.
			if(titleView == null)
			{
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
		
		// Returns true for every item, not only home.
		return true;
	}
	
	/**
	 * Returns the resource identifier of the layout to use for the current activity
	 */
	protected abstract int getLayoutId();
}
