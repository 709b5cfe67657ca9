/*
 * Downloads the radar GIF for one RadarParams request on a background thread and installs it in
 * the activity's radar overlay. doInBackground reads the whole response into memory, publishing
 * progress per chunk and stopping early when cancelled. It returns null on any error, on cancel,
 * or for a content type other than image/gif. onPostExecute then swaps in a new GifDecoder,
 * records the request as currentParams, restarts the frame runnable and hides the controls view.
 */
package com.zalvira.beweather;

import android.os.AsyncTask;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalvira.util.GifDecoder;

final class RadarImageDownloader extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        return downloadBytes();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Null when the download failed, was cut short or was not a GIF; in that case only the
        // controls view is hidden.
        byte downloadedImage[] = (byte[])result;
        // Shown from onPreExecute while a download is running.
        activity.mapControls.setVisibility(View.GONE);
        if(downloadedImage != null)
        {
            try
            {
                // Replace the overlay's frames with the downloaded animation and restart it
                OsmRadarOverlay overlay = activity.radarOverlay;
                if(overlay.radarFrames != null)
                    overlay.radarFrames.clear();
                InputStream is = new ByteArrayInputStream(downloadedImage);
                overlay.radarFrames = new GifDecoder();
                overlay.radarFrames.init();
                overlay.radarFrames.read(is);
                // Setting currentParams here makes refreshIfMoved compare later views against what
                // is actually shown.
                overlay.currentParams = request;
                overlay.frameIndex = 0;
                // The old runnable is removed first, so two animation loops never run at the same
                // time.
                overlay.mapView.removeCallbacks(overlay.frameTask);
                overlay.frameTask = new RadarFrameAdvanceRunnable(overlay);
                if(overlay.radarFrames != null)
                {
                    // The first post waits for the delay of frame 0.
                    int delay = overlay.radarFrames.getDelay(overlay.frameIndex);
                    overlay.mapView.postDelayed(overlay.frameTask, delay);
                }
                activity.mapView.postInvalidate();
            }
            catch(Exception e) { }
        }
    }

    @Override
    protected final void onCancelled()
    {
        // A cancelled task never reaches onPostExecute, so the controls view is hidden here
        // instead.
        activity.mapControls.setVisibility(View.GONE);
    }

    @Override
    protected final void onPreExecute()
    {
        activity.mapControls.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onProgressUpdate(Object values[])
    {
        // Runs once for each chunk read in downloadBytes.
        activity.mapControls.setVisibility(View.VISIBLE);
    }

    public RadarImageDownloader(OsmRadarViewerActivity activity, RadarParams request)
    {
        this.activity = activity;
        this.request = request;
    }

	private byte[] downloadBytes()
    {
        byte image[] = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try
        {
            URL url = new URL(request.url);
            connection = (HttpURLConnection)url.openConnection();
            // Asks for an unencoded body, so the bytes read are the GIF itself.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if(connection == null)
                throw new Exception((new StringBuilder("Failed connecting to ")).append(url).toString());
            connection.connect();
            // The code is not used here. An HTTP error status makes getInputStream throw, and that
            // ends in a null result.
            connection.getResponseCode();
            inputStream = connection.getInputStream();
            String contentType = connection.getContentType();
            int bytesRead = 0;
            ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            while((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) 
            {
                byte_array_output_stream.write(buffer, 0, bytesRead);
                // One progress call for each chunk of up to 1024 bytes.
                publishProgress(new Void[0]);
                if(isCancelled())
                    break;
            }
            // The content type must match exactly, so a type with parameters gives no image. A
            // missing type throws here and is caught, which also gives null.
            if(!isCancelled() && contentType.equals("image/gif"))
                image = byte_array_output_stream.toByteArray();
        }
        catch(InterruptedException interrupted)
        {
            image = null;
        }
        catch(Exception e) 
        {
            image = null;
        }
        finally
        {
            // Closing the stream and disconnecting run whatever happened above, and each ignores
            // its own failure.
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch(Exception closeError) { }
            if(connection != null)
                try
                {
                    connection.disconnect();
                }
                catch(Exception disconnectError) { }
        }
        return image;
    }

    public final RadarParams getRequest()
    {
        // OsmRadarOverlay.refreshIfMoved reads this to avoid starting another download for the
        // view already requested.
        return request;
    }
	final OsmRadarViewerActivity activity;

    private RadarParams request;
}
