/*
 * Downloads preview images for browsed iconsets in the background. Each decoded bitmap is stored
 * back into its Hashtable under previewbitmap, and the adapter is told to redraw after every
 * fetched item and once at the end.
 */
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
	
	IconsetPreviewLoader(IconsetBrowserActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object params[]) {
		return loadPreviews();
	}

	protected final void onCancelled() {
		activity.finish();
	}

	protected final void onPostExecute(Object result) {
		activity.adapter.notifyDataSetChanged();
	}

	protected final void onPreExecute() { }
	
	protected final void onProgressUpdate(Object values[]) {
		activity.adapter.notifyDataSetChanged();
	}

	private Void loadPreviews() {
		for(int i = 0; i < activity.items.size(); i++)
		{
			Hashtable iconset = (Hashtable)activity.items.elementAt(i);
			// Entries that already hold a bitmap are skipped, so a rerun fetches only previews
			// that are still missing, including ones that failed before.
			if(iconset.containsKey("previewbitmap") == false)
			{
				java.io.InputStream input = null;
				try
				{
					URL url = new URL(iconset.get("previewurl").toString());
					input = (InputStream)url.getContent();
					if(input != null)
					{
						Bitmap bitmap = BitmapFactory.decodeStream(input);
						if(bitmap != null)
						{
							iconset.put("previewbitmap", bitmap);
						}
					}
					// Progress is published per fetched item so previews appear one by one; a
					// fetch that throws publishes nothing.
					publishProgress(new Void[0]);
				}
				catch(MalformedURLException e)
				{
					Log.e("BeWeather", (new StringBuilder()).append("Failed loading iconset preview from ").append(e.getMessage()).append(" ").append(e.getClass()).toString());
				}
				catch(IOException e)
				{
					Log.e("BeWeather", (new StringBuilder()).append("Failed loading iconset preview from ").append(e.getMessage()).append(" ").append(e.getClass()).toString());
				} finally {
					// The stream is closed whether decoding succeeded or threw.
					if(input != null)
					{
						try
						{
							input.close();
						}
						catch(Exception e) { }
					}
				}
			}
		}

		return null;
	}
}
