/*
 * Feeds the online iconset browser list from a Vector of Hashtables keyed by name, author,
 * downloads and previewbitmap. It reuses recycled rows and skips any view lookup that returns
 * null.
 */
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

	/**
	 * Swapping in a new vector and calling notifyDataSetChanged makes the list rebind;
	 * IconsetListLoader calls this once the catalogue arrives.
	 */
	public final void setIconsets(Vector iconsets) {
		this.iconsets = iconsets;
		notifyDataSetChanged();
	}
	
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(LayoutIds.iconsetBrowserItem, null);
		}

		// Positions index the current vector directly, and getItemId returns the position itself.
		Hashtable iconset = (Hashtable)iconsets.get(position);
		if(iconset != null)
		{
			TextView nameText = (TextView)v.findViewById(ViewIds.name);
			if(nameText != null)
				nameText.setText(iconset.get("name").toString());
					
			TextView authorText = (TextView)v.findViewById(ViewIds.author);
			if(authorText != null)
				authorText.setText(iconset.get("author").toString());
			
			TextView downloadsText = (TextView)v.findViewById(ViewIds.downloads);
			if(downloadsText != null)
				downloadsText.setText(iconset.get("downloads").toString());
			
			ImageView previewImage = (ImageView)v.findViewById(ViewIds.preview);
			if(previewImage != null)
				previewImage.setImageBitmap((Bitmap)iconset.get("previewbitmap"));
		}
		return v;
	}
}
