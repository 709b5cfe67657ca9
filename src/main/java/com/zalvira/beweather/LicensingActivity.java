/*
 * Shows a licensing screen, with an optional reason line taken from the intent's "message" extra.
 * From here the user can enter a numeric key, which ActivationClickListener handles, or open the
 * app's store listing. Back does not finish the screen but sends the whole task to the background.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class LicensingActivity extends Activity {
	private TextView headerView;
	private TextView reasonView;
	private ViewGroup rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.licensing);
		
		headerView = (TextView)findViewById(WidgetIds.licenseheader);
		reasonView = (TextView)findViewById(WidgetIds.licensereason);
		rootView = (ViewGroup)findViewById(WidgetIds.licenseroot);

		// The reason line is shown only when the view exists and the extra is present; otherwise
		// the view keeps the visibility set in the layout.
		if(reasonView != null && getIntent().getExtras() != null && getIntent().hasExtra("message")) {
			reasonView.setText("Reason: " + getIntent().getStringExtra("message"));
			reasonView.setVisibility(View.VISIBLE);
		}
	}
	
	public void onUnlockClicked(View v) {
		final EditText input = new EditText(this);
		// The input type limits the field to digits, which matches the numeric key the dialog asks
		// for.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(LicensingActivity.this)
			.setTitle("License Key")
			.setMessage("If you purchased BeWeather on shop.example, please enter your 12-digit license key below and select \"Unlock\".")
			.setView(input)
			.setPositiveButton("Unlock", new ActivationClickListener(this, input))
			.setNegativeButton("Cancel", new LicensingDismissListener(this))
			.show();
	}
	
	public void onBuyMarketClicked(View v) {
		// The store page is addressed by this app's package name, so no ID is hard-coded.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + this.getPackageName())));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Moves the task to the background instead of finishing, so this screen stays on top
			// when the app returns, and returns true to consume the key.
			moveTaskToBack(true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	    AnalyticsHelper.startAnalytics(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}
}
