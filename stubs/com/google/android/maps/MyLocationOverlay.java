/*
 * Stand-in for com.google.android.maps.MyLocationOverlay from the Google Maps API v1 add-on,
 * which no package registry serves. While enabled it listens to the enabled location providers
 * (when the app may; a SecurityException leaves it without updates), falls back to their last
 * known locations, and draws a plain dot at the latest fix. No compass: enableCompass() returns
 * false and getOrientation() returns NaN. First-fix tasks run on the thread that delivers the fix.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final MapView mapView;
    private final LocationManager locationManager;
    private final float density;
    private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
    private boolean locationEnabled;
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** Starts listening to the enabled providers; returns whether any could be used. */
    public synchronized boolean enableMyLocation() {
        locationEnabled = true;
        boolean listening = false;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, this);
                    listening = true;
                } catch (SecurityException e) {
                    // Not allowed to use this provider.
                } catch (IllegalArgumentException e) {
                    // Provider went away.
                }
            }
        }
        return listening;
    }

    public synchronized void disableMyLocation() {
        locationEnabled = false;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public synchronized boolean isMyLocationEnabled() {
        return locationEnabled;
    }

    public boolean enableCompass() {
        return false;
    }

    public void disableCompass() {
    }

    public boolean isCompassEnabled() {
        return false;
    }

    public float getOrientation() {
        return Float.NaN;
    }

    /** Runs the task now if a fix is known and returns true; else runs it on the first fix. */
    public boolean runOnFirstFix(Runnable task) {
        synchronized (this) {
            if (getLastFix() == null) {
                firstFixTasks.add(task);
                return false;
            }
        }
        task.run();
        return true;
    }

    /** The latest fix received, or the newest last known location while enabled, or null. */
    public synchronized Location getLastFix() {
        if (lastFix == null && locationEnabled && locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (lastFix == null || known.getTime() > lastFix.getTime())) {
                        lastFix = known;
                    }
                } catch (SecurityException e) {
                    // Not allowed to read this provider.
                } catch (IllegalArgumentException e) {
                    // Provider went away.
                }
            }
        }
        return lastFix;
    }

    @Override
    public void onLocationChanged(Location location) {
        List<Runnable> tasks;
        synchronized (this) {
            lastFix = location;
            tasks = new ArrayList<Runnable>(firstFixTasks);
            firstFixTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        mapView.postInvalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Draws a blue dot at the latest fix while enabled. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Location fix = isMyLocationEnabled() ? getLastFix() : null;
        if (shadow || fix == null) {
            return;
        }
        Point pixel = mapView.getProjection().toPixels(new GeoPoint(
                (int) Math.round(fix.getLatitude() * 1E6),
                (int) Math.round(fix.getLongitude() * 1E6)), null);
        // Only a fixed-size dot; the library also draws a circle for the fix's accuracy.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3070F0);
        canvas.drawCircle(pixel.x, pixel.y, 6 * density, paint);
    }
}
