/*
 * Launches MainActivity with two refreshed locations, Boston and Chicago, and a solid background,
 * then checks what the screen shows and draws. Setup fills the shared Locations before the
 * activity is built and idles the main looper, so each test starts with populated pages. Tests in
 * native graphics mode lay out and draw with real measurements. drawnTexts records each drawText
 * call with its baseline, so line placement can be checked against a view's height.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Fixed at 480×800 dp and mdpi, where one dp is one pixel, so sizes and pixel positions in the
 * tests stay the same.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        Locations locations = Weather.getInstance().getLocations();
        locations.addLocation(new Location("Boston", "KBOS"));
        locations.addLocation(new Location("Chicago", "KORD"));
        // Refreshed before launch, so the pages have conditions to show from the first layout.
        locations.refreshLocation("KBOS", false);
        locations.refreshLocation("KORD", false);
        // commit() writes synchronously, so the activity reads the solid type when it is created.
        Weather.getInstance().getPreferences().edit().putString("background_type", "solid").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheStoredLocationsWeather() {
        List<String> texts = ScreenTexts.of(activity.workspaceView.getChildAt(0));
        String temperature = Weather.getInstance().getLocations().getLocation(0).getCurrentConditions().getText("temperature");
        assertTrue(texts.toString(), texts.contains(temperature));
        assertTrue(texts.toString(), texts.contains("Logan Airport"));
        // The last observation row, which the rows are anchored by.
        assertTrue(texts.toString(), texts.contains("Pressure"));
        assertTrue(activity.getTitle().toString().startsWith("Boston"));
    }

    @Test
    public void pagingToTheSecondLocationChangesTheTitle() {
        // scrollToScreen only starts the scroll. Each pass advances the clock 20 ms, lets
        // computeScroll step the scroller and idles, for at most 100 passes or 2 s, until the
        // title names Chicago.
        activity.workspaceView.scrollToScreen(1);
        for (int i = 0; i < 100 && !activity.getTitle().toString().startsWith("Chicago"); i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            activity.workspaceView.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getTitle().toString(), activity.getTitle().toString().startsWith("Chicago"));
        assertEquals(activity.workspaceView.getWidth(), activity.workspaceView.getScrollX());
    }

    /** A text a view draws, with its baseline. */
    private static final class DrawnText {
        final String text;
        final float y;

        DrawnText(String text, float y) {
            this.text = text;
            this.y = y;
        }
    }

    /**
     * Draws the view onto a bitmap of its own size through a Canvas whose drawText(String, float,
     * float, Paint) records the text and baseline y. Only that overload is overridden, and a view
     * with zero width or height makes createBitmap throw.
     */
    private static List<DrawnText> drawnTexts(View view) {
        final List<DrawnText> drawn = new ArrayList<DrawnText>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new DrawnText(text, y));
            }
        });
        return drawn;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSixLineForecastDetailDrawsEveryLineWithinItsView() {
        activity.showConditionDetails(Weather.getInstance().getLocations().getLocation(0).getDailyForecast(1));
        View details = ((ViewGroup) activity.findViewById(ViewIds.forecastDetails)).getChildAt(0);
        // Measured unconstrained and laid out at its own measured size, so the check is whether
        // every baseline falls within the view's natural height.
        details.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        details.layout(0, 0, details.getMeasuredWidth(), details.getMeasuredHeight());
        List<DrawnText> lines = drawnTexts(details);
        assertEquals(6, lines.size());
        for (DrawnText line : lines) {
            assertTrue(line.text + " at " + line.y, line.y > 0 && line.y <= details.getHeight());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGraphOfASingleHourDrawsWithoutFailing() {
        // Cuts Boston's hourly forecasts to a single entry before the graph opens.
        Weather.getInstance().getLocations().getLocation(0).getHourlyForecasts().setSize(1);
        activity.setForecastBarOpen(true, false);
        activity.onClick(activity.findViewById(ViewIds.forecastGraph));
        // Rendering the whole window must not throw, and the forecast content must still get a
        // height.
        BackgroundTest.render(activity.getWindow().getDecorView());
        assertTrue(activity.findViewById(ViewIds.forecastContent).getHeight() > 0);
    }

    @Test
    public void bufferedLayoutPlacesItsChildren() {
        BufferedLinearLayout layout = new BufferedLinearLayout(activity, null);
        View child = new View(activity);
        layout.addView(child, new LinearLayout.LayoutParams(40, 30));
        // Exactly 100 by 100; the 40-wide child sits at the left edge, so its right edge is at 40.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        assertEquals(40, child.getRight());
    }

    @Test
    public void renameAndResetChangeTheNameShown() {
        // Menu item id 1 opens the rename dialog, whose custom view is the name field.
        activity.onContextItemSelected(new RoboMenuItem(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTitle().toString().startsWith("Home"));

        activity.onContextItemSelected(new RoboMenuItem(1));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button puts the title back to Boston, undoing the rename.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTitle().toString().startsWith("Boston"));
    }
}
