/*
 * Binds installed iconsets (IconsetInfo entries) to rows of the iconset manager list. Each row
 * shows a name, an optional author line, a preview, and a marker when the item's path equals the
 * path passed in as selected. Rows reuse convertView when one is offered, so every branch sets
 * both visibilities explicitly to undo what a previous item left behind.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

final class IconsetAdapter extends ArrayAdapter
{

    /**
     * Path of the active iconset; it is compared with equals against each item's path to decide
     * where the marker shows.
     */
    private String selectedPath;
    private Vector iconsets;

    public IconsetAdapter(Context context, int resource, Vector iconsets, String selectedPath)
    {
        super(context, resource, iconsets);
        this.iconsets = iconsets;
        this.selectedPath = selectedPath;
    }

    public final View getView(final int position, View convertView, ViewGroup parent)
    {
	View v = convertView;
        if(v == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(LayoutIds.iconsetManagerItem, null);
        }
        // The vector given to the constructor is read directly, so each position must hold an
        // IconsetInfo.
        IconsetInfo iconset = (IconsetInfo)iconsets.get(position);
        if(iconset != null)
        {
            TextView nameText = (TextView)v.findViewById(ViewIds.name);
            TextView subtitleText = (TextView)v.findViewById(ViewIds.subtitle);
            nameText.setText(iconset.name);
            ImageView previewImage = (ImageView)v.findViewById(ViewIds.preview);
            ImageView uriPreviewImage = (ImageView)v.findViewById(ViewIds.uriPreview);
            // A preview URI takes precedence. Otherwise an empty path selects the bundled
            // drawable, and any other path is read through loadZipIconset each time the row is
            // bound.
            if(iconset.previewUri != null)
            {
                previewImage.setVisibility(View.GONE);
                uriPreviewImage.setVisibility(View.VISIBLE);
                uriPreviewImage.setImageURI(Uri.parse(iconset.previewUri));
            } else
            {
                previewImage.setVisibility(View.VISIBLE);
                uriPreviewImage.setVisibility(View.GONE);
                if(iconset.path.equals(""))
                    previewImage.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.defaultIconset));
                else
                    previewImage.setImageBitmap(IconsetManagerActivity.loadZipIconset(iconset.path).bitmap);
            }
            // Author is optional, and a null author hides the subtitle rather than leaving a blank
            // line.
            if(iconset.author != null)
            {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(iconset.author);
            } else
            {
                subtitleText.setVisibility(View.GONE);
            }
            if(iconset.path.equals(selectedPath))
                v.findViewById(ViewIds.selectedMarker).setVisibility(View.VISIBLE);
            else
                v.findViewById(ViewIds.selectedMarker).setVisibility(View.GONE);
        }
        return v;
    }
}
