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

	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		Hashtable hashtable = (Hashtable)activity.items.elementAt(i);
		if(hashtable.containsKey("url"))
		{
			String s = hashtable.get("url").toString();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setDataAndType(Uri.parse(s), "application/x-berryweather.iconset.bwi");
			activity.startActivity(intent);
		}
	}
}
