/*
 * Checks that the Google and osmdroid map viewers fetch Boston's radar overlay for the area the
 * map shows, and that they paint it. Each test opens its viewer through the launch intent that
 * RadarManagerActivity sends. It then draws the map once, polls until the overlay holds frames of
 * the expected width, and compares the minimum latitude in the request URL with the map's lower
 * edge. Finally it removes every overlay except the radar and counts the coloured pixels left.
 * Setup adds and refreshes Boston and removes the active network before each test.
 */
package com.zalvira.beweather;

import static com.zalvira.beweather.RadarViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.zalvira.beweather.data.Location;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarMapViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Location boston;

    @Before
    public void addBoston() {
        // A new Location is created for each test and added to the shared Weather singleton's
        // list, so openDefaultMap reads this instance's media.
        boston = new Location("Boston", "KBOS");
        Weather.getInstance().getLocations().addLocation(boston);
        Weather.getInstance().getLocations().refreshLocation("KBOS", false);
        // No map tiles are fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the location's default map, the server's radar overlay, and returns the viewer started. */
    private <T extends android.app.Activity> T openDefaultMap(Class<T> viewer) {
        // The default media must be of type 2. If it is not, the launch below would not reach a
        // map viewer and the class assertion on the next lines would fail.
        assertEquals(2, boston.getMedia(boston.getDefaultMedia()).getType());
        RadarManagerActivity.openMediaInNewTask(app, boston);
        // Robolectric records the intent instead of starting the activity, so the test builds the
        // activity from that intent itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume steps. The idle then runs work posted during
        // them, such as the first layout.
        T activity = Robolectric.buildActivity(viewer, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the view as its parent would, its scroll offset applied (osmdroid pans by scrolling). */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offset makes the bitmap's top-left pixel the view's
        // visible top-left. Otherwise a map panned by scrolling would draw outside the bitmap.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /** Opaque strongly coloured pixels: the radar blob, not the grey map or the dark mask. */
    private static int colouredPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // A pixel counts when its alpha is above 128 and its largest and smallest channels
                // differ by more than 100. For example, red (255,0,0) differs by 255 and counts,
                // while grey (128,128,128) differs by 0 and does not.
                if (Color.alpha(c) > 128 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 100) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void googleViewerDownloadsTheOverlayForTheMapBoxAndDrawsIt() {
        // The Google Maps library is declared present, and openDefaultMap then asserts that the
        // launch chose GoogleMapRadarViewerActivity.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
        GoogleMapRadarViewerActivity activity = openDefaultMap(GoogleMapRadarViewerActivity.class);
        com.google.android.maps.MapView map = activity.mapView;
        RadarOverlay overlay = activity.radarOverlay;

        // This first draw happens after layout, so the overlay sees the map at its real size
        // before the test waits for a download.
        draw(map);
        // The expected frame width is three quarters of the map width, capped at 800. For example,
        // a 480-pixel-wide map gives 360.
        int width = Math.min(map.getWidth() * 3 / 4, 800);
        waitFor(() -> overlay.frames != null && overlay.frames.getFrameCount() > 0
                && overlay.frames.getFrame(0).getWidth() == width);
        assertEquals(7, overlay.frames.getFrameCount());
        // This is the map's bottom edge in microdegrees: the centre minus half the span. The URL
        // holds it in degrees, followed by "&", so a longer number that merely starts the same way
        // cannot match.
        int minLatE6 = map.getMapCenter().getLatitudeE6() - map.getLatitudeSpan() / 2;
        assertTrue(overlay.params.url, overlay.params.url.contains("minlat=" + minLatE6 / 1000000d + "&"));

        // Only the radar overlay stays, so markers or other overlays cannot add coloured pixels to
        // the count.
        map.getOverlays().retainAll(Collections.singleton(overlay));
        assertTrue(colouredPixels(draw(map)) > 0);
    }

    @Test
    public void osmViewerDownloadsTheOverlayForTheMapBoxAndDrawsIt() {
        OsmRadarViewerActivity activity = openDefaultMap(OsmRadarViewerActivity.class);
        org.osmdroid.views.MapView map = activity.mapView;
        // Tile downloads are switched off so the osmdroid map draws without network requests.
        map.setUseDataConnection(false);
        OsmRadarOverlay overlay = activity.radarOverlay;

        draw(map);
        int width = Math.min(map.getWidth() * 3 / 4, 800);
        waitFor(() -> overlay.radarFrames != null && overlay.radarFrames.getFrameCount() > 0
                && overlay.radarFrames.getFrame(0).getWidth() == width);
        assertEquals(7, overlay.radarFrames.getFrameCount());
        int minLatE6 = map.getMapCenter().getLatitudeE6() - map.getLatitudeSpan() / 2;
        // Dividing by 1E6 gives the same double text as 1000000d in the Google test.
        assertTrue(overlay.currentParams.url, overlay.currentParams.url.contains("minlat=" + minLatE6 / 1E6 + "&"));

        map.getOverlays().retainAll(Collections.singleton(overlay));
        assertTrue(colouredPixels(draw(map)) > 0);
    }
}
