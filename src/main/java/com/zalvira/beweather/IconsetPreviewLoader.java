package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

final class IconsetPreviewLoader extends AsyncTask {
	
	final IconsetBrowserActivity activity;
	
	IconsetPreviewLoader(IconsetBrowserActivity iconsetbrowseractivity) {
		activity = iconsetbrowseractivity;
	}

	protected final Object doInBackground(Object aobj[]) {
		return loadPreviews();
	}

	protected final void onCancelled() {
		activity.finish();
	}

	protected final void onPostExecute(Object obj) {
		activity.adapter.notifyDataSetChanged();
	}

	protected final void onPreExecute() { }
	
	protected final void onProgressUpdate(Object aobj[]) {
		activity.adapter.notifyDataSetChanged();
	}

	private Void loadPreviews() {
		for(int i = 0; i < activity.items.size(); i++)
		{
			Hashtable hashtable = (Hashtable)activity.items.elementAt(i);
			if(hashtable.containsKey("previewbitmap") == false)
			{
				java.io.InputStream inputstream = null;
				try
				{
					URL url = new URL(hashtable.get("previewurl").toString());
					inputstream = (InputStream)url.getContent();
					if(inputstream != null)
					{
						Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
						if(bitmap != null)
						{
							hashtable.put("previewbitmap", bitmap);
						}
					}
					publishProgress(new Void[0]);
				}
				catch(MalformedURLException malformedurlexception)
				{
					Log.e("BeWeather", (new StringBuilder()).append("Failed loading iconset preview from ").append(malformedurlexception.getMessage()).append(" ").append(malformedurlexception.getClass()).toString());
				}
				catch(IOException ioexception)
				{
					Log.e("BeWeather", (new StringBuilder()).append("Failed loading iconset preview from ").append(ioexception.getMessage()).append(" ").append(ioexception.getClass()).toString());
				} finally {
					if(inputstream != null)
					{
						try
						{
							inputstream.close();
						}
						catch(Exception exception1) { }
					}
				}
			}
		}

		return null;
	}
}
