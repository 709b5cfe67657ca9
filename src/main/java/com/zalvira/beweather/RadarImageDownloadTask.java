/*
 * Downloads one radar or media image off the main thread and hands it to the viewer's radar view:
 * GIF responses become a decoded frame sequence, JPEG and PNG become a single bitmap. A
 * cancellable progress dialog is shown from onPreExecute until the result arrives; cancelling it
 * cancels the task and closes the viewer activity. Any download or decode failure is logged and
 * yields null, which leaves the view unchanged.
 */
package com.zalvira.beweather;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvira.util.GifDecoder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class RadarImageDownloadTask extends AsyncTask<String, Object, Object>
{
	final RadarViewerActivity activity;
	private ProgressDialog progressDialog;
	
	RadarImageDownloadTask(RadarViewerActivity activity)
	{
		this.activity = activity;
	}
	
	protected final Object doInBackground(String... params)
	{
		return downloadImage(params);
	}
	
	protected final void onProgressUpdate(Object... values)
	{
	}
	
	protected final void onPreExecute()
	{
		// Indeterminate and cancelable, so the back key reaches the cancel listener set next.
		progressDialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true, true);
		progressDialog.setOnCancelListener(
				new DownloadCancelListener(this));
	}
	
	protected final void onPostExecute(Object result)
	{
		// Failures while dismissing are ignored so the result is still delivered to the view.
		try { progressDialog.dismiss(); progressDialog = null; } catch (Exception e) {; }

		try
		{
			// Any other result type, or null from a failed download, is dropped.
			if (result != null)
			{
				if (result instanceof GifDecoder)
					activity.radarView.setFrames((GifDecoder)result);
				else if (result instanceof Bitmap)
					activity.radarView.setBitmap((Bitmap)result);
			}
		} catch (Exception e)
		{
		}
	}
	
	protected final void onCancelled()
	{
		try { progressDialog.dismiss(); progressDialog = null; } catch (Exception e) {; }
		activity.finish();
	}
	
	private Object downloadImage(String... urls)
	{
		URL url;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		Object result = null;
		try {
			url = new URL(urls[0]);
	        urlConnection = (HttpURLConnection)url.openConnection();
	        // Asks for an uncompressed body so the stream holds the raw image bytes.
	        urlConnection.setRequestProperty("Accept-Encoding", "identity");
	        
	        if (urlConnection == null)
	        	throw new Exception("Failed connecting to " + url);
	        	
	        urlConnection.connect();
	        
	        int statusCode = urlConnection.getResponseCode();
	        
	    	is = urlConnection.getInputStream();
	    	
	        String contentType = urlConnection.getContentType();
	        
	    	bis = new BufferedInputStream(is);
	    	
	    	// Chosen by exact match on the Content-Type header; any other value, including one
	    	// carrying parameters after the type, leaves result null.
	    	if (contentType.equals("image/gif"))
	    	{
	    		GifDecoder gd = new GifDecoder();
	    		gd.read(bis);
	    		result = gd;
	    	} else if (contentType.equals("image/jpeg") || contentType.equals("image/x-png") || contentType.equals("image/png"))
	    	{
	    		Bitmap image = BitmapFactory.decodeStream(bis);
	    		result = image;
	    	}
		}
		catch (Exception e) {
			String failMsg = "Failed download radar/media image " + this.activity.radarUrl + ": " + e.getMessage() + " " + e.getClass();
			Log.e("BeWeather", failMsg);
		} finally {
	        // All three are released on every path; each close is guarded so one failure does not
	        // skip the rest.
	        if (is != null) { try { is.close(); } catch (Exception ignored) { } }
	        if (bis != null) { try { bis.close(); } catch (Exception ignored) { } }
	        if (urlConnection != null) { try { urlConnection.disconnect(); } catch (Exception ignored) { } }
		}
		
		return result;
	}
}
