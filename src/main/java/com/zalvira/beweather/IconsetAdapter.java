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

    private String selectedPath;
    private Vector iconsets;

    public IconsetAdapter(Context context, int i, Vector vector, String s)
    {
        super(context, i, vector);
        iconsets = vector;
        selectedPath = s;
    }

    public final View getView(final int position, View convertView, ViewGroup parent)
    {
	View v = convertView;
        if(v == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutinflater.inflate(LayoutIds.iconsetManagerItem, null);
        }
        IconsetInfo iconsetinfo = (IconsetInfo)iconsets.get(position);
        if(iconsetinfo != null)
        {
            TextView textview = (TextView)v.findViewById(ViewIds.name);
            TextView textview1 = (TextView)v.findViewById(ViewIds.subtitle);
            textview.setText(iconsetinfo.name);
            ImageView imageview = (ImageView)v.findViewById(ViewIds.preview);
            ImageView imageview1 = (ImageView)v.findViewById(ViewIds.uriPreview);
            if(iconsetinfo.previewUri != null)
            {
                imageview.setVisibility(View.GONE);
                imageview1.setVisibility(View.VISIBLE);
                imageview1.setImageURI(Uri.parse(iconsetinfo.previewUri));
            } else
            {
                imageview.setVisibility(View.VISIBLE);
                imageview1.setVisibility(View.GONE);
                if(iconsetinfo.path.equals(""))
                    imageview.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.defaultIconset));
                else
                    imageview.setImageBitmap(IconsetManagerActivity.loadZipIconset(iconsetinfo.path).bitmap);
            }
            if(iconsetinfo.author != null)
            {
                textview1.setVisibility(View.VISIBLE);
                textview1.setText(iconsetinfo.author);
            } else
            {
                textview1.setVisibility(View.GONE);
            }
            if(iconsetinfo.path.equals(selectedPath))
                v.findViewById(ViewIds.selectedMarker).setVisibility(View.VISIBLE);
            else
                v.findViewById(ViewIds.selectedMarker).setVisibility(View.GONE);
        }
        return v;
    }
}
