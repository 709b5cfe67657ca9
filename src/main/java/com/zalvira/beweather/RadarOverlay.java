/*
 * Draws an animated radar GIF on a map view, centered on the point it was fetched for and scaled
 * to the current zoom. Every draw and every touch release checks whether the view has left the
 * params of the frames on screen. If it has and no touch is in progress, a RadarDownloadTask is
 * started, unless the running one already covers the view. That task replaces frames and params
 * when it finishes, while a FrameAdvancer posted on the map view steps frameIndex unless paused is
 * set.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalvira.util.GifDecoder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public final class RadarOverlay extends Overlay
{
    final GoogleMapRadarViewerActivity activity;
    MapView mapView;
    /**
     * Params of the frames currently shown. RadarDownloadTask sets them only after a successful
     * decode, and they are used both to place the image and to detect movement.
     */
    RadarParams params;
    GifDecoder frames;
    /**
     * URL containing $name$ placeholders, which startDownload fills in for each request.
     */
    private String urlTemplate;
    private RadarDownloadTask downloadTask;
    private GestureDetector gestureDetector;
    private Drawable borderDrawable;
    /**
     * True between ACTION_DOWN and ACTION_UP. While it is set, refreshIfMoved starts no download,
     * so dragging does not fire a request on every redraw.
     */
    private boolean touchActive;
    int frameIndex;
    boolean paused;
    /**
     * The pending FrameAdvancer, kept so that a new download can remove it from the map view
     * before posting its replacement.
     */
    Runnable frameTask;

    public RadarOverlay(GoogleMapRadarViewerActivity activity, MapView mapView, String urlTemplate)
    {
        params = new RadarParams();
        gestureDetector = new GestureDetector(new GoogleRadarGestureListener(this));
        this.activity = activity;
        this.mapView = mapView;
        this.urlTemplate = urlTemplate;
        borderDrawable = activity.getResources().getDrawable(DrawableIds.radarMask);
    }
    
    public final boolean onTap(GeoPoint point, MapView view)
    {
        return false;
    }
    
    public final boolean onTouchEvent(MotionEvent event, MapView view)
    {
    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		touchActive = true;
    	} else if(event.getAction() == MotionEvent.ACTION_UP) {
    		touchActive = false;
    		// Checks immediately on release. Removing mapRefresher before reposting it keeps only
    		// one delayed check pending, however many touches end within a second.
    		refreshIfMoved();
    		// check again once a fling or zoom has settled
    		mapView.removeCallbacks(activity.mapRefresher);
    		mapView.postDelayed(activity.mapRefresher, 1000);
    	}
        return gestureDetector.onTouchEvent(event);
    }
    
    public final boolean onTrackballEvent(MotionEvent event, MapView view)
    {
        return false;
    }
    
	public final void pause()
	{
		paused = true;
	}

	public final void resume()
	{
		paused = false;
	}
	
	/**
	 * Steps one frame by hand and ignores the paused flag, so it also works while paused.
	 */
	public final void showNextFrame()
	{
		if(frames != null)
		{
			advanceFrame();
			mapView.postInvalidate();
		}
	}
	
	public final boolean isPaused()
	{
		return paused;
	}
	
	public final int getFrameCount() {
		if(frames != null)
			return frames.getFrameCount();
		else return 0;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}
    
	/**
	 * Wraps to zero at the frame count: with 7 frames, index 6 becomes 7 and resets to 0. The
	 * activity's indicator is refreshed on each step.
	 */
	final void advanceFrame()
	{
		if(frames != null)
		{
			frameIndex++;
			if(frameIndex >= frames.getFrameCount())
			{
				frameIndex = 0;
			}
			activity.updateFrameIndicator();
		}
	}
	
	/**
	 * Since && binds tighter than ||, any change of center latitude or longitude counts as
	 * movement, while a zoom counts only when neither span equals the stored radius.
	 */
	final void refreshIfMoved()
	{
		// load initial data
		if(
			getCenterLatitude() != params.latitude ||
			getCenterLongitude() != params.longitude ||
			getLatSpan() != params.radius &&
			getLonSpan() != params.radius)
		{
			if(touchActive)
				return;
			// A download already running for the same view is left to finish rather than
			// restarted, which matters because draw calls this on every redraw.
			if(downloadTask != null)
			{
				if(
					getCenterLatitude() != downloadTask.getParams().latitude ||
					getCenterLongitude() != downloadTask.getParams().longitude ||
					getLatSpan() != downloadTask.getParams().radius &&
					getLonSpan() != downloadTask.getParams().radius)
				{
					startDownload();
				}
			} else
			{
				startDownload();
			}
		}
	}
    
	public final void draw(Canvas canvas, MapView view, boolean shadow)
	{
	    if(!shadow)
	    {
	        canvas.save();
	        
	        Projection projection = view.getProjection();
	        
	        refreshIfMoved();
	        
	        // Get the current coordinates of the given latitude and longitude
	        Point screenPoint = projection.toPixels(new GeoPoint(
	        	(int)(params.latitude * 1000000D),
	        	(int)(params.longitude * 1000000D)
	        ), null);
	        
	        Bitmap image = null;
	        if(frames != null)
	        	image = frames.getFrame(frameIndex);
	        if(image != null)
	        {
	            Paint paint = new Paint();
	            // Alpha 221 of 255 lets the map show slightly through the radar.
	            paint.setAlpha(221);
	            
	            // The scale maps image pixels to screen pixels along the image's narrower side.
	            // Example: a 480x800 view requests a 360x600 image; at unchanged zoom
	            // radius/lonSpan is 1, so the scale is 480/360, about 1.33. Zooming in until the
	            // half-width covers half as many miles doubles it.
	            float radarScale;
	            if(image.getWidth() < image.getHeight()) {
	            	radarScale = ((float)params.radius / (float)getLonSpan()) * ((float)view.getWidth() / (float)image.getWidth());
	            } else {
	            	radarScale = ((float)params.radius / (float)getLatSpan()) * ((float)view.getHeight() / (float)image.getHeight());
	            }

	            // transform pixel coordinates of given GeoPoint to fit on the canvas
	            canvas.translate(screenPoint.x, screenPoint.y);

	            // display radar image centered at given GPS coordinates
	            canvas.scale(radarScale, radarScale);
	            // Drawing at minus half the size centers the bitmap on the translated origin. The
	            // four mask bars that follow reach ten image sizes out on every side and tile the
	            // surroundings without overlapping, leaving only the image rectangle uncovered.
	            canvas.drawBitmap(image, -image.getWidth() / 2, -image.getHeight() / 2, paint);

	            // mask off area outside given radius
				
				// left bar
				borderDrawable.setBounds(
					image.getWidth() * -10,
					image.getHeight() * -10,
					-image.getWidth() / 2,
					image.getHeight() * 10
				);
				borderDrawable.draw(canvas);

				// right bar
				borderDrawable.setBounds(
					image.getWidth() / 2,
					image.getHeight() * -10,
					image.getWidth() * 10,
					image.getHeight() * 10
				);
				borderDrawable.draw(canvas);

				// top bar
				borderDrawable.setBounds(
					-image.getWidth() / 2,
					image.getHeight() * -10,
					image.getWidth() / 2,
					-image.getHeight() / 2
				);
				borderDrawable.draw(canvas);
				
				// bottom bar
				borderDrawable.setBounds(
					-image.getWidth() / 2,
					image.getHeight() / 2,
					image.getWidth() / 2,
					image.getHeight() * 10
				);
				borderDrawable.draw(canvas);
	        }
	        // restore undoes the translate and scale, so later overlays draw in plain screen
	        // coordinates.
	        canvas.restore();
	    }
	}
    
    final void startDownload()
    {
		// An unfinished download is cancelled first, so only the newest request can deliver
		// frames.
		if(downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			downloadTask.cancel(true);
		}

		final RadarParams newParams = new RadarParams();
		
		// set coordinates in new params
		newParams.latitude = getCenterLatitude();
		newParams.longitude = getCenterLongitude();
		// Bounds are the center plus or minus half the span in microdegrees, divided by a million:
		// a center of 10000000 with a span of 2000000 gives 9.0 to 11.0.
		newParams.minLongitude = ((mapView.getMapCenter().getLongitudeE6() - (mapView.getLongitudeSpan() / 2)) / 1000000d);
		newParams.maxLongitude = ((mapView.getMapCenter().getLongitudeE6() + (mapView.getLongitudeSpan() / 2)) / 1000000d);
		newParams.minLatitude = ((mapView.getMapCenter().getLatitudeE6() - (mapView.getLatitudeSpan() / 2)) / 1000000d);
		newParams.maxLatitude = ((mapView.getMapCenter().getLatitudeE6() + (mapView.getLatitudeSpan() / 2)) / 1000000d);
		// The smaller half-span in miles becomes the radius, so the requested area fits both view
		// dimensions.
		newParams.radius = Math.min(getLonSpan(), getLatSpan());
		
		// get the url template
		newParams.url = urlTemplate;
		
		// apply substitutions
		newParams.url = newParams.url.replace("$lat$", Double.toString(newParams.latitude));
		newParams.url = newParams.url.replace("$lon$", Double.toString(newParams.longitude));
		newParams.url = newParams.url.replace("$radius$", Double.toString(newParams.radius));

		// limit maximum radar size
		if(mapView.getWidth() > 800 || mapView.getHeight() > 800)
		{
			Log.w("BeWeather", "Trying to download map of size " + mapView.getWidth() + "x" + mapView.getHeight() + ". Limiting size.");
		}
		// The requested image is three quarters of the view size, capped at 800: a 480x800 view
		// asks for 360x600, and a 1280-wide view asks for 800.
		newParams.url = newParams.url.replace("$width$", Integer.toString(Math.min(mapView.getWidth() * 3 / 4, 800)));
		newParams.url = newParams.url.replace("$height$", Integer.toString(Math.min(mapView.getHeight() * 3 / 4, 800)));
		
		newParams.url = newParams.url.replace("$minlon$", Double.toString(newParams.minLongitude));
		newParams.url = newParams.url.replace("$maxlon$", Double.toString(newParams.maxLongitude));
		newParams.url = newParams.url.replace("$minlat$", Double.toString(newParams.minLatitude));
		newParams.url = newParams.url.replace("$maxlat$", Double.toString(newParams.maxLatitude));
		// get frame count from preferences
		String frameCount = Weather.getInstance().getPreferences().getString("radarframecount", "7");
		// The radarframecount preference is substituted as stored and defaults to 7.
		newParams.url = newParams.url.replace("$frames$", frameCount);
		
		// start new download
		downloadTask = new RadarDownloadTask(activity, newParams);
		downloadTask.execute(new Void[0]);
	}

	private double getCenterLongitude() {
        return mapView.getMapCenter().getLongitudeE6() / 1000000D;
    }

	private double getCenterLatitude() {
        return mapView.getMapCenter().getLatitudeE6() / 1000000D;
    }
    
    /**
     * Measures the screen's top edge in longitude, converts that width into miles at the center
     * latitude with distanceMiles, and halves it, giving the distance from the center to a side
     * edge.
     */
    private double getLonSpan() {
		// get the bounds of the current location (in screen coordinates)
		Projection projection = mapView.getProjection();
		GeoPoint leftCorner = projection.fromPixels(0, 0);
		GeoPoint rightCorner = projection.fromPixels(mapView.getWidth(), 0);
		GeoPoint centerPoint = mapView.getMapCenter();
		double xRatio = rightCorner.getLongitudeE6() / 1000000D - leftCorner.getLongitudeE6() / 1000000D;
		
		double radius = GoogleMapRadarViewerActivity.distanceMiles(
			centerPoint.getLongitudeE6() / 1000000D - xRatio / 2D,
			centerPoint.getLatitudeE6() / 1000000D,
			centerPoint.getLongitudeE6() / 1000000D + xRatio / 2D,
			centerPoint.getLatitudeE6() / 1000000D
		);
		return radius / 2D;
    }

    /**
     * Works like getLonSpan along the left edge: the screen height in latitude, converted to miles
     * at the center longitude, then halved.
     */
    private double getLatSpan() {
		// get the bounds of the current location (in screen coordinates)
		Projection projection = mapView.getProjection();
		GeoPoint topCorner = projection.fromPixels(0, 0);
		GeoPoint bottomCorner = projection.fromPixels(0, mapView.getHeight());
		GeoPoint centerPoint = mapView.getMapCenter();
		double xRatio = bottomCorner.getLatitudeE6() / 1000000D - topCorner.getLatitudeE6() / 1000000D;
		
		double radius = GoogleMapRadarViewerActivity.distanceMiles(
			centerPoint.getLongitudeE6() / 1000000D,
			centerPoint.getLatitudeE6() / 1000000D - xRatio / 2D,
			centerPoint.getLongitudeE6() / 1000000D,
			centerPoint.getLatitudeE6() / 1000000D + xRatio / 2D
		);
		return radius / 2D;
    }
}
