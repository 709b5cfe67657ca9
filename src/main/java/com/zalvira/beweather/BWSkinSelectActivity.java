/*
 * Lists the skins found in subfolders of a skin directory on external storage and lets the user
 * pick one. loadSkins first empties the skins vector with clearSkins, then refills it from disk
 * and tells the adapter, which shows the vector and is given the path passed as "activeskinpath".
 * The list loads in onCreate and again on every onResume, and it is emptied on destroy. Item
 * clicks go to a separate listener, and a long press opens a context menu titled with that skin's
 * name.
 */
package com.zalvira.beweather;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class BWSkinSelectActivity extends ListActivity 
{
	/**
	 * Backed directly by the skins vector, so it must be notified after every change to that
	 * vector.
	 */
	private ArrayAdapter skinAdapter;
	
	/**
	 * Holds SkinInfo entries; the adapter shows this same instance, so list positions index into
	 * it.
	 */
	Vector skins = new Vector();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.skinSelect);
		
		// The starting intent must supply extras, because getExtras is dereferenced without a
		// check.
		final String activeSkinPath = getIntent().getExtras().getString("activeskinpath");
		
		final ListView skinList = getListView();
		
		this.registerForContextMenu(skinList);

		// Must exist before loadSkins runs, since loadSkins calls notifyDataSetChanged on it.
		skinAdapter = new SkinListAdapter(this, ViewIds.itemText, skins, activeSkinPath);
		
		setListAdapter(skinAdapter);

		skinList.setOnItemClickListener(new SkinSelectItemClickListener(this));

		loadSkins();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		final int position = info.position;
		// The menu position indexes the same vector the adapter shows, so it maps straight to a
		// SkinInfo.
		SkinInfo skin = (SkinInfo)skins.elementAt(position);
		
		menu.setHeaderTitle(skin.name);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		item.getMenuInfo();
		item.getItemId();
		return true;
	}
	
	/*
	 * Called when user leaves the activity (hits Back key or leaves the app)
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		System.gc();
	}
	
	/* Called when the activity comes back to the foreground */
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads each time the activity returns, so skins added or removed on storage while it
		// was away show up. On first start this runs right after the load in onCreate.
		loadSkins();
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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		clearSkins();
	}
	
	private void loadSkins() 
	{
		clearSkins();
		
		final File scskinPath = new File(Environment.getExternalStorageDirectory(),"/data/beautifulwidgets/scskins");
		final String[] skinPaths = scskinPath.list();
		
		if (skinPaths != null)
		{
    		// Each entry is taken as a skin folder named N and counts only when it holds both
    		// N.jpg and N.txt; for example, folder "Blue" needs Blue/Blue.jpg and Blue/Blue.txt.
    		for(int i = 0; i < skinPaths.length; i++)
    		{
    			final File skinDir = new File(scskinPath,skinPaths[i]);
    			final File skinImg = new File(skinDir,skinPaths[i]+".jpg");
    			final File skinProp = new File(skinDir,skinPaths[i]+".txt");
    			
    			if (skinImg.exists() && skinProp.exists())
    			{
    				try
    				{
    					final Properties skinProps = new Properties();
    					// try-with-resources closes the file stream even when loading the
    					// properties throws.
    					try (FileInputStream in = new FileInputStream(skinProp)) {
    						skinProps.load(new BufferedInputStream(in));
    					}
        				
        				final SkinInfo sk = new SkinInfo();
        				
        				// Keys map to fields as skinname to name, author to description and url to
        				// subtitle; a missing key leaves its field null.
        				sk.name = skinProps.getProperty("skinname");
        				sk.description = skinProps.getProperty("author");
        				sk.subtitle = skinProps.getProperty("url");
        				sk.skinPath = skinDir.getPath();
        				sk.skinFileNameBase = skinPaths[i];
        				sk.thumbnailPath = skinImg.getPath();
        				
        				skins.add(sk);
    				}
    				catch(Exception e)
    				{
    					// A failing properties file skips only that skin, and the remaining
    					// folders still load.
    					Log.e("BeWeather", "Failed loading skin properties " + e.getMessage() + " " + e.getClass());
    				}
    			}
    		}
		}
		skinAdapter.notifyDataSetChanged();
	}

	private void clearSkins()
	{
		for(int i = 0; i < skins.size(); i++)
		{
			final SkinInfo skin = (SkinInfo) skins.elementAt(i);
			
			// A thumbnail may not have been loaded; only bitmaps that exist are recycled, freeing
			// their memory before the entries are dropped.
			if(skin.thumbnail != null)
			{
				skin.thumbnail.recycle();
			}
		}
		skins.clear();
		System.gc();
	}
}
