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
	 private RadarParams params;
	 
	public RadarDownloadTask(GoogleMapRadarViewerActivity googlemapradarvieweractivity, RadarParams radarparams) {
		activity = googlemapradarvieweractivity;
		params = radarparams;
	}

	public final RadarParams getParams() {
		return params;
	}
	
    protected final Object doInBackground(Object aobj[]) {
    	return downloadImage();
    }
	
    protected final void onPreExecute() {
    	activity.titlebarView.setVisibility(View.VISIBLE);
    }
	
    protected final void onProgressUpdate(Object avoid[]) {
		activity.titlebarView.setVisibility(View.VISIBLE);
    }
    
    protected final void onCancelled() {
    	activity.titlebarView.setVisibility(View.GONE);
    }
    
    private byte[] downloadImage() {

		InputStream inputstream = null;
		HttpURLConnection httpurlconnection = null;
		byte[] abyte0 = null;
		try {
			
			URL url = new URL(params.url);
			httpurlconnection = (HttpURLConnection) url.openConnection();
			
			// never get compressed content
			httpurlconnection.setRequestProperty ("Accept-Encoding", "identity");
			
			if(httpurlconnection == null)
			{
				throw new Exception((new StringBuilder()).append("Failed connecting to ").append(url).toString());
			}
			httpurlconnection.connect();
			httpurlconnection.getResponseCode();
			
			inputstream = httpurlconnection.getInputStream();
			String contentType = httpurlconnection.getContentType();
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			
			byte abyte1[] = new byte[1024];
			do {
				int i = inputstream.read(abyte1, 0, abyte1.length);
				if(i == -1)
					break;
				bytearrayoutputstream.write(abyte1, 0, i);
				publishProgress(new Void[0]);
			} while(!isCancelled());
			
			if(!isCancelled() && contentType.equals("image/gif"))
			{	
				abyte0 = bytearrayoutputstream.toByteArray();
			}
			
		} catch(InterruptedException interruptedexception) { 
			abyte0 = null;
		} catch(Exception exception3) {
			abyte0 = null;
		} finally {
			if(inputstream != null)
				try
				{
					inputstream.close();
				}
				catch(Exception exception5) { }
			if(httpurlconnection != null)
				try
				{
					httpurlconnection.disconnect();
				}
				catch(Exception exception6) { }
		}

		return abyte0;
    }

	protected final void onPostExecute(Object obj) {
		byte bytes[] = (byte[])obj;
		activity.titlebarView.setVisibility(View.GONE);
		if(bytes != null)
		{
			try
			{
				if(activity.radarOverlay.frames != null)
					activity.radarOverlay.frames.recycle();
				java.io.ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytes);
				activity.radarOverlay.frames = new GifDecoder();
				activity.radarOverlay.frames.init();
				activity.radarOverlay.frames.read(bytearrayinputstream);
				// Radar download and processing has finished

				// update overlay
				activity.radarOverlay.params = params;

				// update frame advancer
				activity.radarOverlay.frameIndex = 0;
				activity.radarOverlay.mapView.removeCallbacks(activity.radarOverlay.frameTask);
				activity.radarOverlay.frameTask = new FrameAdvancer(activity.radarOverlay);
				if(activity.radarOverlay.frames != null)
					activity.radarOverlay.mapView.postDelayed(activity.radarOverlay.frameTask, activity.radarOverlay.frames.getDelay(activity.radarOverlay.frameIndex));
				
				// force a redraw now
				activity.mapView.postInvalidate();
			}
			catch(Exception exception) { }
		}
	}
}
