package com.zalvira.beweather;

import android.app.Activity;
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
public abstract class AbstractCustomTitleActivity extends Activity
{
	private TextView titleView;
	private Button homeButton;
	
	public void addTitlebarView(View view)
	{
		// On SDK 11 and above the view is ignored, because the action bar replaces the custom
		// title. Below that it is appended only if the layout has a titlebar container.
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
	 * Override the parent implementation so that on versions below SDK 11 the title is set on the simple
	 * textview instead, so styling can be applied to it.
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
			// The title view is looked up once and cached. Before the custom title exists the
			// lookup fails, nothing is shown, and the next call tries again.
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			this.setContentView(getLayoutId());
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			// Window features must be requested before setContentView adds content, or the
			// framework throws. The custom title layout can only be set after the content view.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			this.setContentView(getLayoutId());
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutIds.customTitle);
			homeButton = (Button) findViewById(ViewIds.homeButton);
			if(homeButton != null)
			{
				homeButton.setOnClickListener(new FinishOnClickListener(this));
			
				final String action = getIntent().getAction();
				// Launched as the main entry there is no earlier screen to go back to. INVISIBLE
				// keeps the button's space, so the title does not shift.
				if(action != null && action.equals(Intent.ACTION_MAIN))
				{
					homeButton.setVisibility(View.INVISIBLE);
				}
			}
			// Pushes the manifest title into the custom text view, which did not exist when the
			// framework first set the title.
			this.setTitle(this.getTitle());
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
		
		// Every item counts as handled, not only the home item.
		return true;
	}
	
	/**
	 * Returns the resource identifier of the layout to use for the current activity
	 */
	protected abstract int getLayoutId();
}
