/*
 * Opens a browsed iconset when tapped: an entry carrying a "url" key launches a VIEW intent for
 * that address with the iconset MIME type and clears activities above the target, while entries
 * without one are ignored.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.Hashtable;

final class IconsetClickListener implements AdapterView.OnItemClickListener {

	final IconsetBrowserActivity activity;
	
	IconsetClickListener(IconsetBrowserActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Hashtable iconset = (Hashtable)activity.items.elementAt(position);
		if(iconset.containsKey("url"))
		{
			String url = iconset.get("url").toString();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setDataAndType(Uri.parse(url), "application/x-berryweather.iconset.bwi");
			activity.startActivity(intent);
		}
	}
}
