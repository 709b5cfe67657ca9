/*
 * Exercises the home-screen widgets through Robolectric's shadow AppWidgetManager. The tests
 * configure a 4x1 widget and check the temperature image its provider renders, and draw each
 * listed widget size to check its tap targets. They also check what the config screen does when
 * there are no locations, and how the skin picker lists folders on external storage.
 * runWidgetUpdates does the system's part: it drains the main looper, then runs each queued
 * WidgetUpdateService intent synchronously. Tests call it after anything that queues widget
 * updates.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalvira.beweather.data.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private final Weather weather = Weather.getInstance();
    /**
     * The shadow creates widgets and returns the views the providers last set for them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(weather));

    private Location boston() {
        Location boston = new Location("Boston", "KBOS");
        weather.getLocations().addLocation(boston);
        weather.getLocations().refreshLocation("KBOS", false);
        return boston;
    }

    /** Runs the widget updates the broadcasts so far have queued, as the started service would. */
    private void runWidgetUpdates() {
        // Idling first lets broadcasts and posted work run and request services. Started services
        // other than WidgetUpdateService are taken from the queue and ignored.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(weather).getNextStartedService()) != null;) {
            if (started.getComponent().getClassName().equals(WidgetUpdateService.class.getName())) {
                Robolectric.buildService(WidgetUpdateService.class, started).create().get().handleWakefulIntent(started);
            }
        }
    }

    @Test
    public void configuredWidgetShowsTheTemperatureRenderedByTheProvider() throws Exception {
        Location boston = boston();
        int id = widgets.createWidget(Widget_4_1.class, LayoutRes.widget4x1Icon);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity_4_1.class, configure).setup().get();
        // Saving must return RESULT_OK with the widget id, as the home screen expects from a
        // configure activity.
        config.onSaveClicked(null);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        runWidgetUpdates();

        View view = widgets.getViewFor(id);
        // The temperature view holds an image URI, read through reflection. Its "text" query
        // parameter carries the URL-encoded temperature string.
        Uri temperature = ReflectionHelpers.getField(view.findViewById(WidgetIds.temperature), "mUri");
        assertEquals(boston.getCurrentConditions().getText("temperature"), URLDecoder.decode(temperature.getQueryParameter("text")));
        // Opening the URI through the content resolver returns the rendered PNG.
        InputStream png = weather.getContentResolver().openInputStream(temperature);
        Bitmap bitmap = BitmapFactory.decodeStream(png);
        png.close();
        boolean drawn = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The top byte of a pixel is its alpha, so any nonzero value means something was
                // drawn.
                drawn |= bitmap.getPixel(x, y) >>> 24 != 0;
            }
        }
        assertTrue(drawn);

        // a tap with no app chosen opens the location in the app
        view.findViewById(WidgetIds.widgetRoot).performClick();
        Intent opened = shadowOf(weather).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("KBOS", opened.getStringExtra("locationid"));
    }

    @Test
    public void everySizeDrawsItsLayout() {
        boston();
        // Each row holds a provider class, its layout id and the widgettype preference value.
        Object[][] sizes = {
            {Widget_1_1.class, LayoutRes.widget1x1, "icon"},
            {Widget_2_1.class, LayoutRes.widget2x1, "icon"},
            {Widget_2_2.class, LayoutRes.widget2x2, "icon"},
            {Widget_4_1.class, LayoutRes.widget4x1Clock, "clock"},
            {Widget_4_2.class, LayoutRes.widget_4_2_forecast, "4dayforecast"},
            {Widget_4_3.class, LayoutRes.widget_4_3_forecast, "4dayforecast"},
        };
        int[] ids = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) sizes[i][0];
            ids[i] = widgets.createWidget(provider, (Integer) sizes[i][1]);
            // Each widget's preferences, in a file named PREFERENCES_PREFIX plus the widget id,
            // are set before the updates run, so the provider knows which location and type to
            // render.
            weather.getSharedPreferences(WidgetBase.PREFERENCES_PREFIX + ids[i], Context.MODE_PRIVATE).edit()
                    .putString("location", "KBOS").putString("widgettype", (String) sizes[i][2]).commit();
        }
        runWidgetUpdates();

        for (int i = 0; i < sizes.length; i++) {
            View view = widgets.getViewFor(ids[i]);
            // the tap targets are set after populateViews, so they show it ran through
            assertTrue(sizes[i][0] + " drawn", view.findViewById(WidgetIds.widgetRoot).hasOnClickListeners());
        }
        // ids[5] is the 4x3 forecast widget. Its combined time view gets an image URI, and its
        // refresh button gets a click listener.
        assertNotNull(ReflectionHelpers.getField(widgets.getViewFor(ids[5]).findViewById(WidgetIds.combinedTime), "mUri"));
        assertTrue(widgets.getViewFor(ids[5]).findViewById(ViewIds.refreshButton).hasOnClickListeners());
    }

    @Test
    public void configWithoutLocationsOffersToOpenTheApp() {
        // No location is added in this test, so the config screen shows the dialog. The widget id
        // 7 is never created.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity_1_1.class, configure).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        // After the positive button, the config screen starts MainActivity, cancels its result and
        // finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void skinPickerListsCompleteSkinFoldersAndReturnsThePicked() throws Exception {
        // Each skin is a folder holding an image and a properties file, both named after the
        // folder.
        File skins = new File(Environment.getExternalStorageDirectory(), "data/beautifulwidgets/scskins");
        File glass = new File(skins, "glass");
        glass.mkdirs();
        FileOutputStream jpg = new FileOutputStream(new File(glass, "glass.jpg"));
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        jpg.close();
        FileOutputStream txt = new FileOutputStream(new File(glass, "glass.txt"));
        // The picker returns the skinname value from this file as the skin's name.
        txt.write("skinname=Glass\nauthor=Test\nurl=http://skins.example/glass\n".getBytes("UTF-8"));
        txt.close();
        // a folder without its properties file is no skin
        new File(skins, "broken").mkdirs();
        new FileOutputStream(new File(skins, "broken/broken.jpg")).close();

        // The glass folder is passed as the active skin, so its row shows the selected indicator.
        Intent pick = new Intent().putExtra("activeskinpath", glass.getPath());
        BWSkinSelectActivity picker = Robolectric.buildActivity(BWSkinSelectActivity.class, pick).setup().get();
        ListView list = picker.getListView();
        // Only the complete glass folder is listed, so there is one row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.selectedIndicator).getVisibility());

        // Picking the row returns the folder path and the name read from its properties file.
        list.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(glass.getPath(), shadowOf(picker).getResultIntent().getStringExtra("skinpath"));
        assertEquals("Glass", shadowOf(picker).getResultIntent().getStringExtra("skinname"));
    }
}
