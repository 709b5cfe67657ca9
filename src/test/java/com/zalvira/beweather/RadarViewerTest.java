/*
 * Drives RadarViewerActivity and RadarManagerActivity for Boston. The tests cover opening the
 * default radar the way a widget tap does, stepping, playing and pausing on the main looper's
 * clock, and reloading during playback or to a still image. They also cover decoding by format,
 * and adding, editing and deleting a map, with the edits and deletion read back from the database.
 * waitFor is shared with RadarMapViewerTest. It alternates main-looper idling with real sleeps so
 * that work on other threads can post its results.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalvira.beweather.data.Location;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Location boston;

    @Before
    public void addBoston() {
        boston = new Location("Boston", "KBOS");
        Weather.getInstance().getLocations().addLocation(boston);
        Weather.getInstance().getLocations().refreshLocation("KBOS", false);
    }

    /** Runs the main looper until the condition holds, giving background downloads time. */
    static void waitFor(BooleanSupplier done) {
        // The loop polls at most 500 times with 20 ms sleeps, about ten seconds plus idle time. It
        // stops early once the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError because the helper declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the index of Boston's first media of the given type. If no media has that type, it
     * throws, which fails the test.
     */
    private int firstMediaOfType(int type) {
        for (int i = 0; i < boston.getMediaCount(); i++) {
            if (boston.getMedia(i).getType() == type) {
                return i;
            }
        }
        throw new AssertionError("no map of type " + type);
    }

    private RadarViewerActivity openViewer(Intent intent) {
        // The intent must target RadarViewerActivity before it is used to build one.
        assertEquals(RadarViewerActivity.class.getName(), intent.getComponent().getClassName());
        RadarViewerActivity activity = Robolectric.buildActivity(RadarViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens Boston's default radar in five frames, as a widget's radar tap does, once they are shown. */
    private RadarViewerActivity openDefaultRadar() {
        // The frame count is stored as the string "5", and commit writes it synchronously, before
        // the viewer starts and reads it.
        Weather.getInstance().getPreferences().edit().putString("radarframecount", "5").commit();
        boston.setDefaultMedia(firstMediaOfType(0));
        RadarManagerActivity.openMediaInNewTask(app, boston);
        RadarViewerActivity activity = openViewer(shadowOf(app).getNextStartedActivity());
        // The test waits until the downloaded animation has at least one decoded frame.
        waitFor(() -> activity.radarView.getFrameCount() > 0);
        return activity;
    }

    @Test
    public void defaultRadarDownloadsItsFramesAndStepsPlaysAndPauses() {
        RadarViewerActivity activity = openDefaultRadar();
        RadarView view = activity.radarView;
        // No "$" may remain in the URL, so placeholders such as $lat$ must have been filled in.
        assertFalse(activity.radarUrl, activity.radarUrl.contains("$"));
        assertEquals(5, view.getFrameCount());
        // The frame bitmap is scaled to the view's exact size in both dimensions.
        assertEquals(view.getWidth(), view.frameBitmap.getWidth());
        assertEquals(view.getHeight(), view.frameBitmap.getHeight());

        // A step moves from frame 0 to 1. Idling two seconds afterwards shows that stepping does
        // not start playback.
        activity.onStepClicked(null);
        assertEquals(1, view.getFrameIndex());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, view.getFrameIndex());
        // Play advances one frame within 500 ms. The second press pauses, and two further seconds
        // leave the index at 2.
        activity.onPlayPauseClicked(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, view.getFrameIndex());
        activity.onPlayPauseClicked(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, view.getFrameIndex());
    }

    @Test
    public void aReloadKeepsOneAnimationRunningAndAStillImageEndsIt() {
        RadarViewerActivity activity = openDefaultRadar();
        RadarView view = activity.radarView;
        activity.onPlayPauseClicked(null);

        // The reload happens while the animation plays. After it finishes, one second of
        // main-looper time must advance exactly two frames, so only one animation drives the view.
        // For example, index 4 becomes (4 + 2) % 5 = 1.
        activity.onReloadClicked(null);
        waitFor(() -> activity.reloadTask.getStatus() == AsyncTask.Status.FINISHED);
        int index = view.getFrameIndex();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((index + 2) % 5, view.getFrameIndex());

        // The old decoder is kept so the test can later check that it was emptied.
        com.zalvira.util.GifDecoder animation = view.frames;
        // Adding format=png makes the next reload fetch a still image. Afterwards both the old
        // decoder and the view report zero frames, so playback has nothing to step through.
        activity.radarUrl += "&format=png";
        activity.onReloadClicked(null);
        waitFor(() -> activity.reloadTask.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, animation.getFrameCount());
        assertEquals(0, view.getFrameCount());
    }

    @Test
    public void pngShowsOneImageAndOtherTypesLeaveTheViewEmpty() {
        String url = boston.getMedia(firstMediaOfType(0)).getUrl();
        // The base intent carries the location id and title that the viewer reads. The URL extra
        // differs for each format.
        Intent intent = new Intent(app, RadarViewerActivity.class).putExtra("locationid", "KBOS").putExtra("title", "Radar");

        // A PNG is shown as one bitmap at the view's width and is not counted as an animation
        // frame.
        RadarViewerActivity png = openViewer(new Intent(intent).putExtra("url", url + "&format=png"));
        waitFor(() -> png.reloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(png.radarView.getWidth(), png.radarView.frameBitmap.getWidth());
        assertEquals(0, png.radarView.getFrameCount());

        // A BMP leaves no bitmap and no frames, and the activity stays open rather than finishing.
        RadarViewerActivity bmp = openViewer(new Intent(intent).putExtra("url", url + "&format=bmp"));
        waitFor(() -> bmp.reloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(bmp.radarView.frameBitmap);
        assertEquals(0, bmp.radarView.getFrameCount());
        assertFalse(bmp.isFinishing());
    }

    @Test
    public void mapAddedInTheEditorOpensOutsideAndItsEditAndDeletionAreSaved() {
        int count = boston.getMediaCount();
        Intent start = new Intent(app, RadarManagerActivity.class).putExtra("locationid", "KBOS");
        RadarManagerActivity manager = Robolectric.buildActivity(RadarManagerActivity.class, start).setup().get();

        // The add button starts LocationMediaActivity for a result. The test builds that editor
        // from the recorded intent.
        manager.onAddMediaClicked(null);
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        LocationMediaActivity editor = Robolectric.buildActivity(LocationMediaActivity.class, add.intent).setup().get();
        ((EditText) editor.findViewById(WidgetIds.mediaeditname)).setText("Sky");
        ((EditText) editor.findViewById(WidgetIds.mediaediturl)).setText("http://maps.example/?at=$lat$,$lon$");
        ((Spinner) editor.findViewById(WidgetIds.mediaviewerspinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        editor.onSaveClicked(null);
        // The editor's result is passed back to the manager by hand, because Robolectric does not
        // return it automatically.
        shadowOf(manager).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(count + 1, boston.getMediaCount());
        assertEquals("Sky", boston.getMedia(count).getName());
        assertEquals(1, boston.getMedia(count).getType());

        ListView list = manager.getListView();
        // Clicking the new type 1 row starts an ACTION_VIEW intent. Its URL has $lat$ and $lon$
        // replaced by Boston's GPS coordinates.
        list.performItemClick(null, count, count);
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://maps.example/?at=" + boston.getGpsLatitude() + "," + boston.getGpsLongitude(), external.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

        // Leaving the manager saves the locations: the addition, then an edit, then the deletion.
        ActivityController<RadarManagerActivity> controller = Robolectric.buildActivity(RadarManagerActivity.class, start).setup();
        // This second manager is built through a controller so the test can pause it. Pausing is
        // when the locations are written to the database.
        manager = controller.pause().resume().get();
        // Menu item 2 on the new map's row starts the editor for that map, for a result.
        manager.onContextItemSelected(mapMenuItem(2, count));
        ShadowActivity.IntentForResult edit = shadowOf(manager).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(LocationMediaActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(WidgetIds.mediaeditname)).setText("Storm");
        editor.onSaveClicked(null);
        shadowOf(manager).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // After the pause, a fresh load from WeatherDb must already show the renamed map.
        controller.pause();
        assertEquals("Storm", RefreshTest.reloadedLocations().findLocation("KBOS").getMedia(count).getName());

        controller.resume();
        // Menu item 1 asks for confirmation, and the dialog's positive button removes the map.
        // Idling lets the removal finish before the count is checked.
        manager.onContextItemSelected(mapMenuItem(1, count));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, boston.getMediaCount());
        controller.pause();
        assertEquals(count, RefreshTest.reloadedLocations().findLocation("KBOS").getMediaCount());
    }

    /** The manager's context menu item with the given id, for the map at the position. */
    private static RoboMenuItem mapMenuItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }
}
