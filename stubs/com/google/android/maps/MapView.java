/*
 * Stand-in for com.google.android.maps.MapView from the Google Maps API v1 add-on, which no
 * package registry serves. It draws no tiles and ignores the API key, satellite mode and zoom
 * controls, and it does not pan or zoom by gesture. It keeps a centre and zoom level (changed
 * through MapController), derives spans and a Web-Mercator projection from them and the view
 * size (256-pixel tiles: at zoom z the world is 256 * 2^z pixels wide), draws its overlays in list
 * order, and offers touch, trackball and tap events to them from the top down.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private final int touchSlop;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private boolean satellite;
    private float downX;
    private float downY;
    private boolean tapPossible;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public MapView(Context context, String apiKey) {
        this(context, null, 0);
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        invalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    /** No zoom controls are shown. */
    public void setBuiltInZoomControls(boolean enabled) {
    }

    public MapController getController() {
        return controller;
    }

    /** The live overlay list; overlays are drawn in list order. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /** Latitude between the top and bottom edges, in microdegrees. */
    public int getLatitudeSpan() {
        return projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, getHeight()).getLatitudeE6();
    }

    /** Longitude between the left and right edges, in microdegrees. */
    public int getLongitudeSpan() {
        return (int) Math.round(Math.min(getWidth() / worldSize(), 1.0) * 360E6);
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    int setZoom(int zoomLevel) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        return zoom;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    /**
     * Offers the event to the overlays, top one first. If none takes it, a press and release
     * within the touch slop is offered to their onTap. Touch events are always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> topDown = topDown();
        for (Overlay overlay : topDown) {
            if (overlay.onTouchEvent(event, this)) {
                return true;
            }
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapPossible = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    tapPossible = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapPossible) {
                    tapPossible = false;
                    GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
                    for (Overlay overlay : topDown) {
                        if (overlay.onTap(point, this)) {
                            break;
                        }
                    }
                }
                break;
            default:
                tapPossible = false;
                break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        for (Overlay overlay : topDown()) {
            if (overlay.onTrackballEvent(event, this)) {
                return true;
            }
        }
        return super.onTrackballEvent(event);
    }

    private List<Overlay> topDown() {
        List<Overlay> result = new ArrayList<Overlay>(overlays.size());
        for (int i = overlays.size() - 1; i >= 0; i--) {
            result.add(overlays.get(i));
        }
        return result;
    }

    private double worldSize() {
        return 256.0 * (1L << zoom);
    }

    private double worldX(int longitudeE6) {
        return (longitudeE6 / 1E6 / 360.0 + 0.5) * worldSize();
    }

    private double worldY(int latitudeE6) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitudeE6 / 1E6));
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    /** Web Mercator around the current centre, which sits at pixel (width / 2, height / 2). */
    private final class MercatorProjection implements Projection {

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double size = worldSize();
            double dx = worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6());
            // Takes the copy of the point nearest the centre across the 180th meridian.
            dx -= size * Math.floor(dx / size + 0.5);
            double dy = worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6());
            out.set((int) Math.round(dx) + getWidth() / 2, (int) Math.round(dy) + getHeight() / 2);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double size = worldSize();
            double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2;
            double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2;
            double longitude = wx / size * 360.0 - 180.0;
            longitude -= 360.0 * Math.floor((longitude + 180.0) / 360.0);
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
            return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
        }
    }
}
