/*
 * Shows the icon sets in a list. onCreate binds an IconsetListAdapter over the items vector,
 * attaches IconsetClickListener for taps, and starts an IconsetListLoader task with this activity.
 * onStart and onStop open and close an analytics session.
 */
package com.zalvira.beweather;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

public class IconsetBrowserActivity extends ListActivity {

	
	/**
	 * Set in onCreate before the loader task starts, so the loader never sees it null.
	 */
	IconsetListAdapter adapter;

	/**
	 * Raw Vector handed to IconsetListAdapter at creation; it starts empty, so the list is blank
	 * until items are added.
	 */
	Vector items = new Vector();

	private SharedPreferences prefs;
	
	/**
	 * Created while the activity is constructed on the main thread, so it posts work to the main
	 * looper.
	 */
	private android.os.Handler handler = new android.os.Handler();
	
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(LayoutRes.iconset_browser);
        
        ListView list = getListView();
        
        this.registerForContextMenu(list);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        adapter = new IconsetListAdapter(this, items);

        setListAdapter(adapter);
       
        list.setOnItemClickListener(new IconsetClickListener(this));

        // Started last, after the adapter and click listener exist.
        new IconsetListLoader(this).execute();
    }
	
	public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context-menu selection is reported as handled.
		return true;
	}

	
 	@Override
    public void onPause() {
        super.onPause();
    }

 	@Override
	public void onStart() {
		super.onStart();
		
		AnalyticsHelper.startAnalytics(this);

	}
	
	public void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}
	
 	@Override
    public void onDestroy() {
        super.onDestroy();
    }
    
		
}
