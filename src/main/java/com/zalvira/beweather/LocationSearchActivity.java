/*
 * Searches for locations to add. The results Vector always begins with a fixed "Add My Location"
 * entry for GPS. Searches start from the edit box, from the action-bar SearchView on Honeycomb and
 * later, or from an ACTION_SEARCH intent, and each one runs a LocationSearchTask. Taps on results
 * go to SearchResultClickListener. Dialog 1 finishes the activity whether it is confirmed or
 * cancelled.
 */
package com.zalvira.beweather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalvira.beweather.data.Locations;

import java.util.Hashtable;
import java.util.Vector;

public class LocationSearchActivity extends AbstractCustomTitleListActivity {
	ArrayAdapter adapter;
	/**
	 * SearchResultAdapter is built on this Vector, so its contents are exactly what the list
	 * shows.
	 */
	Vector results = new Vector();
	Locations locations;
	private ListView resultsList;
	private EditText queryEdit;

	private Handler handler = new Handler();
	
	@Override
	protected final int getLayoutId() {
		return LayoutRes.locationsearch;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filled before the adapter is created so the GPS row is present from the first draw.
		populateDefaults();

		adapter = new SearchResultAdapter(this, this, LayoutRes.searchresult, results);
        setListAdapter(adapter);

		locations = ((Weather)getApplication()).getLocations();

		resultsList = getListView();
		resultsList.setOnItemClickListener(new SearchResultClickListener(this));

        queryEdit = (EditText)findViewById(WidgetIds.searchquery);
		queryEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		queryEdit.requestFocus();
        
		final Intent intent = getIntent();
		// When the system search launches this screen, the query runs immediately instead of
		// waiting for input.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		  final String query = intent.getStringExtra(SearchManager.QUERY);
		  new LocationSearchTask(this, (byte) 0).execute(new String[] {query});
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// SearchView exists only from Honeycomb onward; older devices get no menu items here and
		// rely on the edit box.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(MenuRes.locationsearch, menu);
	        SearchView searchView = (SearchView) menu.findItem(WidgetIds.menusearch).getActionView();
	        searchView.setQueryHint("Search Location");
	        searchView.setSubmitButtonEnabled(true);
	        searchView.setIconifiedByDefault(false);
	        searchView.requestFocus();
	        searchView.setOnQueryTextListener(new SearchQueryListener(this));
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void onSearchClicked(View v) {
		searchFromInput();
	}

	public final void searchFromInput() {
		// get the text from the text box
		String query = queryEdit.getText().toString();
		runSearch(query);
	}

	public final void runSearch(String query) {
		// Focus moves to the list and the keyboard is hidden before the task starts, so results
		// are not covered by the keyboard.
		resultsList.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
		new LocationSearchTask(this, (byte) 0).execute(new String[] {query});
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

    /**
     * Resets the results to the single GPS entry at index 0; it does not notify the adapter
     * itself.
     */
    final void populateDefaults() {
        // clear the last search
    	results.clear();
    	
    	// insert gps entry
		Hashtable entry = new AddLocationEntry(this);
		entry.put("shortname", "My Location");
		entry.put("name", "Add My Location");
		entry.put("location", "gps");
		results.addElement(entry);
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// Dialog 1 finishes the activity on both the button and a back-press cancel; any other id
		// returns null.
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setTitle(StringRes.searchdialogtitle)
			.setMessage(StringRes.searchdialogmessage)
			.setPositiveButton(StringRes.searchdialogbutton, new DismissFinishListener(this))
			.setOnCancelListener(new FinishCancelListener(this))
			.create();
			break;
		}
		return dialog;
	}
}
