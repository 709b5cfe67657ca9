/*
 * Array adapter that renders skin rows from a vector of skin info objects, showing name,
 * description, subtitle and thumbnail, and marking the row whose skin path equals the path given
 * at construction.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

final class SkinListAdapter extends ArrayAdapter
{
	public SkinListAdapter(Context context, int resource, Vector objects,
			String aPath)
	{
		super(context, resource, objects);
		// The same vector backs the superclass, so positions here match the adapter's.
		skins = objects;
		selectedPath = aPath;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(LayoutIds.skinListItem, null);
		}

		SkinInfo skin = (SkinInfo) skins.get(position);
		if (skin != null)
		{
			TextView nameTextView = (TextView) v.findViewById(ViewIds.name);
			TextView descriptionTextView = (TextView) v.findViewById(ViewIds.skinDescription);
			TextView subtitleTextView = (TextView) v.findViewById(ViewIds.subtitle);
			ImageView imageView = (ImageView) v.findViewById(ViewIds.thumbnail);
			nameTextView.setText(skin.name);
			descriptionTextView.setText(skin.description);
			subtitleTextView.setText(skin.subtitle);
			// The thumbnail file is decoded again on every bind; decodeFile returns null when the
			// file cannot be decoded, which leaves the image empty.
			Bitmap b = BitmapFactory.decodeFile(skin.thumbnailPath);
			imageView.setImageBitmap(b);
			
			// The skin path must be non-null; a null selectedPath simply marks no row.
			if (skin.skinPath.equals(selectedPath))
				v.findViewById(ViewIds.selectedIndicator).setVisibility(View.VISIBLE);
			else
				v.findViewById(ViewIds.selectedIndicator).setVisibility(View.GONE);
		}
				
		return v;
	}
	
	private Vector skins; // SkinInfo
	private String selectedPath;
}
