/*
 * Downloads one radar GIF for a RadarParams off the UI thread and keeps the activity's title bar
 * visible while bytes arrive. On success it swaps a freshly decoded GifDecoder into the radar
 * overlay, records the params those frames belong to, and restarts the animation at frame zero. A
 * failed or cancelled download leaves the current frames untouched.
 */
package com.zalvira.beweather;

import android.os.AsyncTask;
import android.view.View;

import com.zalvira.util.GifDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class RadarDownloadTask extends AsyncTask {
	final GoogleMapRadarViewerActivity activity;
	 /**
	  * The view settings the URL was built from; they reach the overlay only after the frames
	  * decode.
	  */
	 private RadarParams params;
	 
	public RadarDownloadTask(GoogleMapRadarViewerActivity activity, RadarParams params) {
		this.activity = activity;
		this.params = params;
	}

	/**
	 * RadarOverlay compares these with the current map view so that a download already matching
	 * the view is not restarted.
	 */
	public final RadarParams getParams() {
		return params;
	}
	
    protected final Object doInBackground(Object params[]) {
    	return downloadImage();
    }
	
    protected final void onPreExecute() {
    	activity.titlebarView.setVisibility(View.VISIBLE);
    }
	
    protected final void onProgressUpdate(Object values[]) {
		activity.titlebarView.setVisibility(View.VISIBLE);
    }
    
    protected final void onCancelled() {
    	activity.titlebarView.setVisibility(View.GONE);
    }
    
    private byte[] downloadImage() {

		InputStream input = null;
		HttpURLConnection connection = null;
		byte[] bytes = null;
		try {
			
			URL url = new URL(params.url);
			connection = (HttpURLConnection) url.openConnection();
			
			// never get compressed content
			connection.setRequestProperty ("Accept-Encoding", "identity");
			
			if(connection == null)
			{
				throw new Exception((new StringBuilder()).append("Failed connecting to ").append(url).toString());
			}
			connection.connect();
			// Reading the status completes the request. The code is not checked here, because an
			// error status makes getInputStream throw and the catch below then yields null.
			connection.getResponseCode();
			
			input = connection.getInputStream();
			String contentType = connection.getContentType();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			
			byte buffer[] = new byte[1024];
			// Reads 1024-byte chunks until the end of the stream, checks for cancellation after
			// each chunk, and publishes progress so the title bar stays shown.
			do {
				int bytesRead = input.read(buffer, 0, buffer.length);
				if(bytesRead == -1)
					break;
				output.write(buffer, 0, bytesRead);
				publishProgress(new Void[0]);
			} while(!isCancelled());
			
			// Only an uncancelled response typed image/gif produces bytes. Any exception,
			// including one from a missing content type, also leaves the result null.
			if(!isCancelled() && contentType.equals("image/gif"))
			{	
				bytes = output.toByteArray();
			}
			
		} catch(InterruptedException e) { 
			bytes = null;
		} catch(Exception e) {
			bytes = null;
		} finally {
			if(input != null)
				try
				{
					input.close();
				}
				catch(Exception e) { }
			if(connection != null)
				try
				{
					connection.disconnect();
				}
				catch(Exception e) { }
		}

		return bytes;
    }

	protected final void onPostExecute(Object result) {
		byte bytes[] = (byte[])result;
		activity.titlebarView.setVisibility(View.GONE);
		if(bytes != null)
		{
			try
			{
				if(activity.radarOverlay.frames != null)
					activity.radarOverlay.frames.recycle();
				java.io.ByteArrayInputStream input = new ByteArrayInputStream(bytes);
				activity.radarOverlay.frames = new GifDecoder();
				activity.radarOverlay.frames.init();
				activity.radarOverlay.frames.read(input);
				// Radar download and processing has finished

				// update overlay
				activity.radarOverlay.params = params;

				// update frame advancer
				activity.radarOverlay.frameIndex = 0;
				// Removing the old callback before posting the new FrameAdvancer keeps a single
				// advance chain; two chains would step frames twice per delay.
				activity.radarOverlay.mapView.removeCallbacks(activity.radarOverlay.frameTask);
				activity.radarOverlay.frameTask = new FrameAdvancer(activity.radarOverlay);
				if(activity.radarOverlay.frames != null)
					activity.radarOverlay.mapView.postDelayed(activity.radarOverlay.frameTask, activity.radarOverlay.frames.getDelay(activity.radarOverlay.frameIndex));
				
				// force a redraw now
				activity.mapView.postInvalidate();
			}
			catch(Exception e) { }
		}
	}
}
