/*
 * Draws an animated radar image, decoded from a downloaded GIF and centred on the position it was
 * requested for, and reloads it when the map view moves or zooms. Both drawing and releasing a
 * touch call refreshIfMoved. That method starts a RadarImageDownloader built from the map centre,
 * the map bounds and a radius taken from the view spans. The finished task replaces radarFrames
 * and currentParams and schedules RadarFrameAdvanceRunnable, which steps frameIndex through
 * nextFrame. While a finger is down no reload starts, and draw scales each frame so the requested
 * radius matches the current zoom.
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

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import com.zalvira.util.GifDecoder;

public final class OsmRadarOverlay extends org.osmdroid.views.overlay.Overlay
{
    @Override
    public final boolean onTouchEvent(MotionEvent event, MapView view)
    {
        // Reloads are held off while a finger is down and tried on release.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // While this is set, refreshIfMoved starts no download, so a drag does not fire a
            // request on every redraw.
            touchDown = true;
        } else
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            touchDown = false;
            refreshIfMoved();
            // Checks again once a fling or zoom has settled.
            mapView.removeCallbacks(activity.refreshTask);
            mapView.postDelayed(activity.refreshTask, 1000);
        }
        // Passing the event on lets double taps reach RadarGestureListener, which zooms in.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event, MapView view)
    {
        // Trackball events are never consumed.
        return false;
    }

    @Override
    public final void draw(Canvas canvas, MapView view, boolean shadow)
    {
        if(shadow) {
            return;
        }
		// Saved so the translate and scale below do not carry over into later drawing; it is
		// restored at the end.
		canvas.save();
        MapView.Projection projection = view.getProjection();
        // Drawing also checks for movement, so a redraw after a pan or zoom can start a reload.
        refreshIfMoved();
        // The GeoPoint constructor below takes integer microdegrees; for example, 50.5 degrees
        // becomes 50500000.
        Double latitudeE6 = currentParams.latitude * 1E06;
        Double longitudeE6 = currentParams.longitude * 1E06;
        Point screenPoint = projection.toPixels(new GeoPoint(latitudeE6.intValue(), longitudeE6.intValue()), null);
        Bitmap bitmap = null;
        if(radarFrames != null)
        {
            bitmap = radarFrames.getFrame(frameIndex);
        }
        if(bitmap != null)
        {
            Paint transparentPaint = new Paint();
            // An alpha of 221 out of 255 leaves the map faintly visible under the radar.
            transparentPaint.setAlpha(221);
            float radarScale;
            // Portrait frames are fitted using the view width and the longitude span, other frames
            // using the view height and the latitude span. Example: a radius of 100 over a span of
            // 200 gives 0.5, and a 480 px view over a 240 px bitmap gives a factor of 2, so the
            // frame is drawn at scale 1.
            if(bitmap.getWidth() < bitmap.getHeight())
			{
                radarScale = (float)currentParams.radius / (float)getViewLonSpan();
                float resizeFactor = (float)view.getWidth() / (float)bitmap.getWidth();
                radarScale *= resizeFactor;
            } else
            {
                radarScale = (float)currentParams.radius / (float)getViewLatSpan();
                float resizeFactor = (float)view.getHeight() / (float)bitmap.getHeight();
                radarScale *= resizeFactor;
            }
            // Translating before scaling puts the bitmap's centre, drawn at minus half its size,
            // on the requested centre point.
            canvas.translate(screenPoint.x, screenPoint.y);
            canvas.scale(radarScale, radarScale);
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2, -bitmap.getHeight() / 2, transparentPaint);
            // Cover the map around the radar image on all four sides
            borderDrawable.setBounds(-bitmap.getWidth() * 10, -bitmap.getHeight() * 10, -bitmap.getWidth() / 2, bitmap.getHeight() * 10);
            borderDrawable.draw(canvas);
            borderDrawable.setBounds(bitmap.getWidth() / 2, -bitmap.getHeight() * 10, bitmap.getWidth() * 10, bitmap.getHeight() * 10);
            borderDrawable.draw(canvas);
            // The left and right strips cover the full height, so the top and bottom strips only
            // fill the bitmap's width between them; all bounds are in scaled bitmap units.
            borderDrawable.setBounds(-bitmap.getWidth() / 2, -bitmap.getHeight() * 10, bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
            borderDrawable.draw(canvas);
            borderDrawable.setBounds(-bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getHeight() * 10);
            borderDrawable.draw(canvas);
        }
        canvas.restore();
    }

    public OsmRadarOverlay(OsmRadarViewerActivity activity, MapView mapView, String baseRadarUrl)
    {
        super(activity);
        // Non-null from the start, so draw and refreshIfMoved can read it before any download has
        // finished.
        currentParams = new RadarParams();
        gestureDetector = new GestureDetector(new RadarGestureListener(this));
        this.activity = activity;
        this.mapView = mapView;
        baseUrl = baseRadarUrl;
        borderDrawable = activity.getResources().getDrawable(com.zalvira.beweather.DrawableIds.radarBorder);
    }

    public final void pause()
    {
        // Only stops RadarFrameAdvanceRunnable from stepping frames; that runnable keeps
        // rescheduling itself while paused.
        paused = true;
    }

    public final void resume()
    {
        paused = false;
    }

    public final void advanceAndRedraw()
    {
        // Does nothing until a GIF has been decoded, but it steps a frame even while paused.
        if(radarFrames != null)
        {
            nextFrame();
            // postInvalidate may be called from any thread; the redraw then happens on the UI
            // thread.
            mapView.postInvalidate();
        }
    }

    public final boolean isPaused()
    {
        return paused;
    }

    public final int getFrameCount()
    {
        return radarFrames == null ? 0 : radarFrames.getFrameCount();
    }

    public final int getFrameIndex()
    {
        return frameIndex;
    }

    final void nextFrame()
    {
        if(radarFrames != null)
        {
            frameIndex++;
            // Wraps around; for example, with 7 frames, index 6 advances to 0.
            if(frameIndex >= radarFrames.getFrameCount())
                frameIndex = 0;
            // Keeps the activity's frame indicator in step with every advance.
            activity.updateFrameIndicator();
        }
    }

    // Reloads the radar image when the view differs from both the shown and the pending request
    final void refreshIfMoved()
    {
        // A reload needs the view to differ both from the shown params and from any pending
        // request. Because && binds tighter than ||, a change in radius counts only when neither
        // span equals the stored radius. That radius was the smaller span, so it matches one of
        // them until the zoom changes.
        if((getCenterLatitude() != currentParams.latitude || getCenterLongitude() != currentParams.longitude || getViewLatSpan() != currentParams.radius && getViewLonSpan() != currentParams.radius) && !touchDown)
            if(downloadTask == null || getCenterLatitude() != downloadTask.getRequest().latitude || getCenterLongitude() != downloadTask.getRequest().longitude || getViewLatSpan() != downloadTask.getRequest().radius && getViewLonSpan() != downloadTask.getRequest().radius)        
                reloadRadar();
    }

    final void reloadRadar()
    {
        // Cancelling an unfinished download means its onPostExecute never installs frames for a
        // view that is no longer current.
        if(downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED)
            downloadTask.cancel(true);
        RadarParams request = new RadarParams();
        request.latitude = getCenterLatitude();
        request.longitude = getCenterLongitude();
        // Each bound is the centre plus or minus half the span in microdegrees, divided by 1E6;
        // for example, a centre of 4000000 with a span of 2000000 gives 3.0 to 5.0.
        request.minLongitude = (mapView.getMapCenter().getLongitudeE6() - mapView.getLongitudeSpan() / 2) / 1E6;
        request.maxLongitude = (mapView.getMapCenter().getLongitudeE6() + mapView.getLongitudeSpan() / 2) / 1E6;
        request.minLatitude = (mapView.getMapCenter().getLatitudeE6() - mapView.getLatitudeSpan() / 2) / 1E6;
        request.maxLatitude = (mapView.getMapCenter().getLatitudeE6() + mapView.getLatitudeSpan() / 2) / 1E6;
        // The radius is the smaller of the two values from getViewLonSpan and getViewLatSpan, each
        // half a haversine distance across the view.
        request.radius = Math.min(getViewLonSpan(), getViewLatSpan());
        request.url = baseUrl;
        // Each $name$ placeholder in the base URL is replaced by its value. A placeholder that the
        // URL does not contain is simply left out.
        request.url = request.url.replace("$lat$", Double.toString(request.latitude));
        request.url = request.url.replace("$lon$", Double.toString(request.longitude));
        request.url = request.url.replace("$radius$", Double.toString(request.radius));
        if(mapView.getWidth() > 800 || mapView.getHeight() > 800)
            Log.w("BeWeather","Trying to download map of size " + mapView.getWidth() + "x" + mapView.getHeight() + ". Limiting size.");
        // The requested image is three quarters of the view size, capped at 800 px per side; a
        // 1080 px wide view asks for 800, a 600 px view for 450.
        request.url = request.url.replace("$width$", Integer.toString(Math.min(mapView.getWidth() * 3 / 4, 800)));
        request.url = request.url.replace("$height$", Integer.toString(Math.min(mapView.getHeight() * 3 / 4, 800)));
        request.url = request.url.replace("$minlon$", Double.toString(request.minLongitude));
        request.url = request.url.replace("$maxlon$", Double.toString(request.maxLongitude));
        request.url = request.url.replace("$minlat$", Double.toString(request.minLatitude));
        request.url = request.url.replace("$maxlat$", Double.toString(request.maxLatitude));
        // The frame count is the "radarframecount" preference as text, or "7" when it is not set.
        request.url = request.url.replace("$frames$", Weather.getInstance().getPreferences().getString("radarframecount", "7"));
        downloadTask = new RadarImageDownloader(activity, request);
        // The task is kept in downloadTask so refreshIfMoved can compare the view against the
        // request still pending.
        downloadTask.execute(new Void[0]);
    }

    private double getCenterLongitude()
    {
        // Converts the map centre from integer microdegrees to degrees.
        return mapView.getMapCenter().getLongitudeE6() / 1E6D;
    }

    private double getCenterLatitude()
    {
        return mapView.getMapCenter().getLatitudeE6() / 1E6D;
    }

    /**
     * Half the ground distance across the view's width, measured along the centre's latitude over
     * the longitude span between the two top screen corners.
     */
    private double getViewLonSpan()
    {
        MapView.Projection projection = mapView.getProjection();
        org.osmdroid.api.IGeoPoint topLeftCorner = projection.fromPixels(0, 0);
        org.osmdroid.api.IGeoPoint topRightCorner = projection.fromPixels(mapView.getWidth(), 0);
        org.osmdroid.api.IGeoPoint center = mapView.getMapCenter();
        double span = topRightCorner.getLongitudeE6() / 1E06 - topLeftCorner.getLongitudeE6() / 1E06;
        double centerLongitude = center.getLongitudeE6() / 1E6;
        double centerLatitude = center.getLatitudeE6() / 1E6;
        double halfSpan = span / 2D;
        double ret = OsmRadarViewerActivity.haversineDistance(centerLongitude - halfSpan, centerLatitude, halfSpan + centerLongitude, centerLatitude);
        return ret / 2D;
    }

    /**
     * Same as getViewLonSpan but for height: half the haversine distance along the centre's
     * longitude over the latitude span of the left screen edge.
     */
    private double getViewLatSpan()
    {
        MapView.Projection projection = mapView.getProjection();
        org.osmdroid.api.IGeoPoint topLeftCorner = projection.fromPixels(0, 0);
        org.osmdroid.api.IGeoPoint bottomLeftCorner = projection.fromPixels(0, mapView.getHeight());
        org.osmdroid.api.IGeoPoint center = mapView.getMapCenter();
        double span = bottomLeftCorner.getLatitudeE6() / 1E06 - topLeftCorner.getLatitudeE6() / 1E06;
        double centerLongitude = center.getLongitudeE6() / 1E6;
        double centerLatitude = center.getLatitudeE6() / 1E6;
        double halfSpan = span / 2D;
        double ret = OsmRadarViewerActivity.haversineDistance(centerLongitude, centerLatitude - halfSpan, centerLongitude, halfSpan + centerLatitude);
        return ret / 2D;
    }

    /**
     * Params of the request whose frames are shown now; RadarImageDownloader.onPostExecute sets
     * it.
     */
    RadarParams currentParams;
    
    /**
     * Decoded frames of the current GIF, null until the first download succeeds.
     */
    GifDecoder radarFrames;
    
    /**
     * Index into radarFrames; it is reset to 0 for each new GIF.
     */
    int frameIndex;
    
    private String baseUrl;
    final OsmRadarViewerActivity activity;
    private RadarImageDownloader downloadTask;
    MapView mapView;
    /**
     * RadarFrameAdvanceRunnable reads this flag to skip stepping while paused.
     */
    boolean paused;
    private GestureDetector gestureDetector;
    /**
     * The animation runnable now in use. Each new download removes it from the map view's queue
     * before replacing it.
     */
    Runnable frameTask;
    private boolean touchDown;
    private Drawable borderDrawable;
}
