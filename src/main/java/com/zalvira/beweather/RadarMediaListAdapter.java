/*
 * List adapter over a location's radar media entries for the manager screen. The count and items
 * come straight from the location, item ids are the positions, and each row shows the media name
 * plus a DEFAULT label on the entry whose index matches the location's default media.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Location.Media;

final class RadarMediaListAdapter extends BaseAdapter
{
	final RadarManagerActivity activity;
	
	public RadarMediaListAdapter(RadarManagerActivity aActivity, Location aLocation)
	{
		activity = aActivity;
		location = aLocation;
	}
	
	public final int getCount()
	{
		return location.getMediaCount();
	}
	
	public final long getItemId(int index)
	{
		return index;
	}
	
	public final Object getItem(int index)
	{
		Media item = location.getMedia(index);
		return item;
	}

	public final View getView(int index, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Recycled rows are reused; only a fresh row is inflated.
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(LayoutIds.radarMediaListItem, null);
		}
		
		Media media = location.getMedia(index);
		if (media != null)
		{
			TextView nameView = (TextView) v.findViewById(ViewIds.name);
			TextView defView = (TextView) v.findViewById(ViewIds.defaultLabel);
			ImageView imageView = (ImageView) v.findViewById(ViewIds.icon);
			
			// The icon and default label views are used only when the name view exists.
			if (nameView != null)
			{
				nameView.setText(media.getName());
				// every media type gets the same empty icon
				media.getType();
				imageView.setImageDrawable(null);
				
				// The default is matched by index, so the label follows whatever entry sits at
				// that position.
				if (location.getDefaultMedia() == index)
					defView.setText("DEFAULT");
				else
					defView.setText("");
			}
		}
		
		return v;
	}
	
	private Location location;
}
