package com.zalvira.beweather;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class CustomIconsActivity extends AbstractCustomTitleTabActivity {

	@Override
	protected final int getLayoutId() {
		return LayoutRes.custom_icons;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Resources res = getResources();
        // Builds two tabs, installed icons and downloadable icons, with each tab hosting its own
        // activity.
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, IconsetManagerActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("artists").setIndicator("Installed Icons",
                          res.getDrawable(WidgetDrawables.tab_installed_icons))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, IconsetBrowserActivity.class);
        spec = tabHost.newTabSpec("albums").setIndicator("Download Icons",
                          res.getDrawable(WidgetDrawables.tab_download_icons))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        
        // Only tabs 0 and 1 are added here, so index 2 refers to no tab.
        tabHost.setCurrentTab(2);
        
        
        // A VIEW intent carries a URL, which is handed to IconSetDownloadTask. This is checked both
        // when the activity is created and when it is reused through onNewIntent.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            handleUrl(getIntent().getDataString());
        }
        
        
    }
    
    
    
	@Override
	public void onNewIntent(Intent intent) {

    	// Handles VIEW intents delivered to an activity instance that is already running.
    	if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleUrl(intent.getDataString());
        }
    	
	}

    
	private void handleUrl(String url)  {
		new IconSetDownloadTask(this).execute(url);
	}


	public void onStart() {
		super.onStart();

		AnalyticsHelper.startAnalytics(this);
	}

	public void onStop() {
		super.onStop();
		
		com.flurry.android.FlurryAgent.onEndSession(this);
	}

	
}
