package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

final class IconsetListAdapter extends BaseAdapter {
	
	private Vector iconsets;
	private Context context;

	public IconsetListAdapter(Context context, Vector iconsets) {
		this.iconsets = iconsets;
		this.context = context;
	}
	
	public final int getCount() {
		return iconsets.size();
	}

	public final long getItemId(int position) {
		return position;
	}

	public final Object getItem(int position) {
		return iconsets.elementAt(position);
	}

	public final void setIconsets(Vector vector) {
		iconsets = vector;
		notifyDataSetChanged();
	}
	
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null)
		{
			LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = layoutinflater.inflate(LayoutIds.iconsetBrowserItem, null);
		}

		Hashtable hashtable = (Hashtable)iconsets.get(position);
		if(hashtable != null)
		{
			TextView textview = (TextView)v.findViewById(ViewIds.name);
			if(textview != null)
				textview.setText(hashtable.get("name").toString());
					
			TextView textview1 = (TextView)v.findViewById(ViewIds.author);
			if(textview1 != null)
				textview1.setText(hashtable.get("author").toString());
			
			TextView textview2 = (TextView)v.findViewById(ViewIds.downloads);
			if(textview2 != null)
				textview2.setText(hashtable.get("downloads").toString());
			
			ImageView imageview = (ImageView)v.findViewById(ViewIds.preview);
			if(imageview != null)
				imageview.setImageBitmap((Bitmap)hashtable.get("previewbitmap"));
		}
		return v;
	}
}
