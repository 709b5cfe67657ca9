/*
 * Edits one media entry (name, URL and viewer type), prefilled from the launching intent's extras.
 * On Save, all values are returned as an activity result. The viewer type sent back is the
 * viewerType field, which MediaSpinnerListener can change. The "custom" extra is passed back
 * unchanged.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class LocationMediaActivity extends AbstractCustomTitleActivity {
	private EditText nameEdit;
	private EditText urlEdit;
	private Spinner viewerSpinner;
	/**
	 * This field, not the spinner position, is what onSaveClicked returns.
	 */
	int viewerType = 0;
	
	private int customValue;
	@Override
	protected final int getLayoutId() {
		return LayoutRes.locationmedia;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        nameEdit = (EditText)findViewById(WidgetIds.mediaeditname);
        urlEdit = (EditText)findViewById(WidgetIds.mediaediturl);
        viewerSpinner = (Spinner)findViewById(WidgetIds.mediaviewerspinner);

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, ArrayIds.mediaviewers, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewerSpinner.setAdapter(spinnerAdapter);
        
        if(getIntent().getStringExtra("name") != null) {
        	nameEdit.setText(getIntent().getStringExtra("name"));
        }

        if(getIntent().getStringExtra("url") != null) {
        	urlEdit.setText(getIntent().getStringExtra("url"));
        }
        
        viewerType = getIntent().getIntExtra("viewer", 0);
		// Any value other than 1 selects the first spinner row, but viewerType keeps the raw
		// value. For example, 3 shows row 0 and still returns 3 unless the selection listener
		// changes it.
		if(viewerType == 1) {
        	viewerSpinner.setSelection(1);
		} else {
        	viewerSpinner.setSelection(0);
	    }

        // Stored only so it can be returned as-is; this screen never edits it.
        customValue = getIntent().getIntExtra("custom", 0);
		// Attached after the initial setSelection so that call is not routed through the listener.
		viewerSpinner.setOnItemSelectedListener(new MediaSpinnerListener(this));
	}

	public void onSaveClicked(View v) {
		// The intent has no action and serves only as a container for the result extras.
		Intent resultIntent = new Intent((String) null);
		resultIntent.putExtra("name", nameEdit.getText().toString());
		resultIntent.putExtra("url", urlEdit.getText().toString());
		resultIntent.putExtra("viewer", viewerType);
		resultIntent.putExtra("custom", customValue);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public void onCancelClicked(View v) {
		// Cancelling returns no data, so the caller receives only RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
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
