/*
 * Lists the iconsets the user can pick: a built-in default, plus archives and skin folders found
 * on external storage. onCreate binds an IconsetAdapter to the shared iconsets Vector.
 * reloadIconsets rebuilds that Vector on create and on every resume, then notifies the adapter.
 * Rebuilding starts with clearIconsets, which recycles the bitmaps already held. Long-pressing an
 * entry whose enabled flag is true offers Delete, and a confirmation dialog passes that entry to
 * IconsetDeleteListener. loadZipIconset is a static helper that decodes one image from an archive
 * at reduced size.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IconsetManagerActivity extends ListActivity {
	private ArrayAdapter adapter;
	SharedPreferences preferences;
	
	/**
	 * Holds IconsetInfo objects in list order, so an adapter position is also an index into this
	 * Vector.
	 */
	Vector iconsets = new Vector();
	
	private Handler handler = new Handler();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.iconsetmanager);

        ListView lv = getListView();
        registerForContextMenu(lv);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String customIconset = preferences.getString("customiconset", "");
        // The adapter is given this same Vector, so edits to iconsets appear once
        // notifyDataSetChanged is called; customIconset falls back to an empty string when no
        // value has been saved.
        adapter = new IconsetAdapter(this, WidgetIds.iconsetname, iconsets, customIconset);
        setListAdapter(adapter);
        lv.setOnItemClickListener(new IconsetSelectListener(this));
        
        // onResume also reloads, so on first start the list is built twice, since onResume always
        // follows onCreate.
        reloadIconsets();
    }
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
      int selectedPosition = info.position;
      // info.position indexes iconsets directly, which relies on the adapter being backed by the
      // same Vector.
      IconsetInfo selectedIconset = (IconsetInfo) iconsets.elementAt(selectedPosition);
      menu.setHeaderTitle(selectedIconset.name);
      
      if(selectedIconset.enabled) {
	      // Item id 1 is the case handled in onContextItemSelected; entries with enabled false get
	      // a header and no items.
	      menu.add(0, 1, 0, "Delete");
      }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
      AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
      switch (item.getItemId()) {
      case 1:
        int selectedPosition = info.position;
        IconsetInfo selectedIconset = (IconsetInfo) iconsets.elementAt(selectedPosition);
        // Nothing is deleted here: the positive button hands the chosen entry to
        // IconsetDeleteListener, and Cancel with a null listener only dismisses the dialog.
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(selectedIconset.name)
        .setMessage("Do you really want to delete this iconset?")
        .setPositiveButton("Delete", new IconsetDeleteListener(this, selectedIconset))
        .setNegativeButton("Cancel", null)
        .show();
    	break;
      }
      // Returns true for every item, so the selection is always reported as handled.
      return true;
    }

    @Override
    public void onPause() {
    	super.onPause();
        System.gc();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloading on resume picks up iconset files added or removed while the activity was in
    	// the background.
    	reloadIconsets();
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

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Recycles the bitmaps of the default entry, which is the only entry in this class that
    	// decodes bitmaps, when the activity goes away.
    	clearIconsets();
    }
    
    /**
     * Opens the path as a zip archive and decodes one fixed entry name at half size. Any failure
     * is swallowed: a missing file, a bad archive, a missing entry or an undecodable image. In
     * each of these cases the holder comes back without a bitmap assigned.
     */
    static BitmapHolder loadZipIconset(String iconsetPath) {
    	ZipFile zipFile = null;
   	
    	BitmapHolder holder = new BitmapHolder();
   	
    	File iconsetFile = new File(iconsetPath);
    	iconsetPath.equals("");
    	
    	try {
    		zipFile = new ZipFile(iconsetFile);
    		ZipEntry imageEntry = null;
    		String iconFilename = "partlysunny.png";
    		imageEntry = zipFile.getEntry(iconFilename);
    		if(imageEntry != null) {
    			InputStream imageStream = null;
    			try {
    				imageStream = zipFile.getInputStream(imageEntry);
    				BitmapFactory.Options options = new BitmapFactory.Options();
    				// A sample size of 2 halves each dimension, so a 200x200 image decodes to
    				// 100x100, a quarter of the pixels.
    				options.inSampleSize = 2;
    				Bitmap iconBitmap = BitmapFactory.decodeStream(imageStream, null, options);
    				if(iconBitmap != null) {
    					holder.bitmap = iconBitmap;
    				}
    			} catch (Exception e) {
    			} finally {
    				// The entry stream is closed before the outer finally closes the archive, and
    				// errors from either close are ignored.
    				if(imageStream != null) {
    					try {
    						imageStream.close();
    					} catch (Exception ex) { }
    				}
    			}
    		}
    	} catch (Exception e) {
    	} finally {
    		if(zipFile != null) {
    			try {
    				zipFile.close();
    			} catch (Exception ex) { }
    		}
    	}
        	
    	return holder;
    }

    /**
     * Order matters here. Clearing first recycles the old bitmaps. The default entry then goes in
     * at index 0, followed by .bwi files and then two skin directories. Notifying last makes the
     * list redraw against the rebuilt Vector.
     */
    final void reloadIconsets() {
    	clearIconsets();
    	
    	IconsetInfo info = new IconsetInfo();
    	info.name = "Default Iconset";
		info.path = "";
		info.thumbnail = BitmapFactory.decodeResource(this.getResources(), R.drawable.thumb_default);
		info.preview = BitmapFactory.decodeResource(this.getResources(), R.drawable.preview_default);
		// With enabled false, the context menu for the default entry offers no Delete item.
		info.enabled = false;
    	iconsets.add(info);
    	
    	File dir = new File(Environment.getExternalStorageDirectory(), "/BeWeather/");
    	// File.list returns null when the directory does not exist or cannot be read, which the
    	// null check turns into "no archives".
    	String iconsetList[] = dir.list();
    	if(iconsetList != null) {
    		for(int i = 0; i < iconsetList.length; i++) {
    			if(iconsetList[i].endsWith(".bwi")) {
    				info = new IconsetInfo();
    				// Drops the four-character extension, so "storm.bwi" is listed as "storm" and
    				// stored with its full path.
    				info.name = iconsetList[i].substring(0, iconsetList[i].length() - 4);
    				info.path = new File(dir, iconsetList[i]).getPath();
    				iconsets.add(info);
    			}
    		}
    	}
    	
    	File bwdir = new File(Environment.getExternalStorageDirectory(), "/data/beautifulwidgets/wskins");
    	loadSkins(bwdir, "Beautiful Widgets");
    	
    	File fwdir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidgets/weatherskins");
    	loadSkins(fwdir, "Fancy Widgets");

    	adapter.notifyDataSetChanged();
    }

	/**
	 * Treats each child of skinsDir as a skin folder named N. The folder must contain N.jpg and
	 * N.txt, for example clear/clear.jpg and clear/clear.txt. The preview is stored as a file path
	 * rather than a decoded bitmap, so clearIconsets has nothing to recycle for skins.
	 */
	private void loadSkins(File skinsDir, String author) {
		String skinList[] = skinsDir.list();
    	if(skinList != null) {
    		for(int i = 0; i < skinList.length; i++) {
    			File skinDir = new File(skinsDir, skinList[i]);
    			File previewImg = new File(skinDir, skinList[i] + ".jpg");
    			File skinProps = new File(skinDir, skinList[i] + ".txt");
    	    	if(previewImg.exists() && skinProps.exists()) {
    				try {
    					Properties p = new Properties();
    					// Try-with-resources closes the file stream even when Properties.load
    					// throws.
    					try (FileInputStream in = new FileInputStream(skinProps)) {
    						p.load(new BufferedInputStream(in));
    					}
    					
    					IconsetInfo info = new IconsetInfo();
    					info.name = skinList[i];
    					info.path = skinDir.getPath();
    					info.previewUri = previewImg.getPath();
    					info.author = author;
    					iconsets.add(info);
    				} catch (Exception ex) {
        			  	// A skin whose properties cannot be read is logged and left out, and the
        			  	// loop continues with the next folder.
        			  	String error = "Failed loading skin properties " + ex.getMessage() + " " + ex.getClass();
        			  	Log.e("BeWeather", error);
    				}
    	    	}
    		}
    	}
	}
    
    /**
     * Recycles each entry's thumbnail and preview before dropping them. Recycled bitmaps cannot be
     * drawn, so a caller that keeps the list on screen has to notify the adapter afterwards, as
     * reloadIconsets does.
     */
    private void clearIconsets() {
    	for(int i = 0; i < iconsets.size(); i++) {
    		IconsetInfo iconset = (IconsetInfo)iconsets.elementAt(i);
    		if(iconset.thumbnail != null) {
    			iconset.thumbnail.recycle();
    		}
    		if(iconset.preview != null) {
    			iconset.preview.recycle();
    		}
    	}
    	iconsets.clear();
    	System.gc();
    }
}
