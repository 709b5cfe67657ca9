/*
 * Robolectric tests of the custom icon screens: browsing and downloading icon sets, refusing bad
 * download names, choosing an installed set, and deleting sets and skins. CustomIconsActivity
 * hosts two tabs, and openTab starts each tab's activity by hand from the intent recorded for that
 * tab. Files are written under a BeWeather folder on external storage. STORM is the local copy of
 * the set the download server serves; it is used both to check the downloaded size and to seed the
 * manager. Background work is awaited with await, which polls and idles the main looper between
 * checks.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class IconsetsTest {

    private static final File STORM = new File("stubs/standin/iconsets/Storm.bwi");

    /** Android's URL.getContent() gives the stream for images; the desktop JVM would decode them to AWT. */
    @BeforeClass
    public static void streamContentLikeAndroid() {
        try {
            // The factory can be set only once per JVM. The handler it returns gives the raw
            // stream for every content type.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // another test class in this JVM set it
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Allows up to 200 rounds of 50 ms, about ten seconds, idling the looper before each
        // sleep. The final assertTrue reports a timeout instead of letting a later assertion fail.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "BeWeather");
    }

    /** Starts the activity the tab hosts, with the intent the tab was given (Robolectric's TabHost records tabs only). */
    private static <T extends Activity> T openTab(CustomIconsActivity icons, String tag, String label, Class<T> type) {
        // Shadow.extract yields the TabSpec's shadow, which holds the label and content intent the
        // activity set on that tab.
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(icons.getTabHost()).getSpecByTag(tag));
        assertEquals(label, tab.getIndicatorLabel());
        return Robolectric.buildActivity(type, tab.getContentAsIntent()).setup().get();
    }

    /**
     * Builds a fresh row view for the position and reads one text view from it.
     */
    private static String rowText(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void browseAndDownloadASet() throws Exception {
        ActivityController<CustomIconsActivity> controller = Robolectric.buildActivity(CustomIconsActivity.class).setup();
        IconsetBrowserActivity browser = openTab(controller.get(), "albums", "Download Icons", IconsetBrowserActivity.class);
        ListAdapter adapter = browser.getListAdapter();
        // Waits for both rows and for the first row's preview image, which arrives asynchronously.
        await(() -> adapter.getCount() == 2
                && ((ImageView) adapter.getView(0, null, null).findViewById(ViewIds.preview)).getDrawable() != null);
        assertEquals("Storm", rowText(adapter, 0, ViewIds.name));
        assertEquals("Stand-in Studio", rowText(adapter, 0, ViewIds.author));
        assertEquals("Pastel", rowText(adapter, 1, ViewIds.name));

        // Clicking the first row starts an activity whose intent must resolve to
        // CustomIconsActivity. newIntent then delivers that intent to the running instance.
        browser.getListView().performItemClick(null, 0, 0);
        Intent view = shadowOf(Weather.getInstance()).getNextStartedActivity();
        ResolveInfo target = Weather.getInstance().getPackageManager().resolveActivity(view, 0);
        assertEquals(CustomIconsActivity.class.getName(), target.activityInfo.name);
        controller.newIntent(view);

        File storm = new File(folder(), "Storm.bwi");
        // The finished file must have STORM's size, and no Storm.bwi.tmp may remain once it
        // exists.
        await(storm::exists);
        assertTrue(Files.readAllBytes(storm.toPath()).length == STORM.length());
        assertFalse(new File(folder(), "Storm.bwi.tmp").exists());
    }

    /** Hands the activity a download link for the file name, as the browser does, and waits for the download to end. */
    private static void download(ActivityController<CustomIconsActivity> controller, String fileName) throws Exception {
        // The file name travels in the filebwi query parameter of the link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("http://xmlrpc1.iconserver.example/download.php?id=1&filebwi=" + fileName),
                "application/x-berryweather.iconset.bwi"));
        // The latest dialog right after newIntent is taken as the download's progress dialog, and
        // the wait ends when it is dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    @Test
    public void aNameOutsideTheFolderOrASetTheServerLacksLeavesNoFile() throws Exception {
        ActivityController<CustomIconsActivity> controller = Robolectric.buildActivity(CustomIconsActivity.class).setup();
        // "%2F" decodes to '/', so the name points one level above the BeWeather folder, at the
        // storage root checked below; neither the file nor its .tmp may appear there.
        download(controller, "..%2FStorm.bwi");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Storm.bwi").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Storm.bwi.tmp").exists());

        // A name the server does not have must also leave neither the file nor its .tmp behind.
        download(controller, "Missing.bwi");
        assertFalse(new File(folder(), "Missing.bwi").exists());
        assertFalse(new File(folder(), "Missing.bwi.tmp").exists());
    }

    private IconsetManagerActivity openManager() throws IOException {
        folder().mkdirs();
        // Seeds one installed set by copying STORM into the folder before the manager lists it.
        Files.copy(STORM.toPath(), new File(folder(), "Storm.bwi").toPath());
        CustomIconsActivity icons = Robolectric.buildActivity(CustomIconsActivity.class).setup().get();
        return openTab(icons, "artists", "Installed Icons", IconsetManagerActivity.class);
    }

    @Test
    public void selectingASetDrawsTheConditionsWithIt() throws Exception {
        IconsetManagerActivity manager = openManager();
        ListAdapter adapter = manager.getListAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Default Iconset", rowText(adapter, 0, ViewIds.name));
        assertEquals("Storm", rowText(adapter, 1, ViewIds.name));

        // Clicking row 1 selects Storm, which is stored by its path in the customiconset
        // preference.
        manager.getListView().performItemClick(null, 1, 1);

        String path = new File(folder(), "Storm.bwi").getPath();
        assertEquals(path, Weather.getInstance().getPreferences().getString("customiconset", ""));
        Bitmap rain;
        // The centre pixel of the icon scaled to 256 must equal pixel (32, 32) of rain.png taken
        // from the set's zip, which shows the icon was drawn from the chosen set.
        try (ZipFile zip = new ZipFile(path); InputStream in = zip.getInputStream(zip.getEntry("rain.png"))) {
            rain = BitmapFactory.decodeStream(in);
        }
        Bitmap drawn = Weather.getInstance().getWeatherIcons().getScaledBitmap("rain", 256);
        assertEquals(rain.getPixel(32, 32), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    /** Chooses Delete on the row's context menu and confirms it. */
    private static void delete(IconsetManagerActivity manager, int position) {
        // The activity learns which row was chosen from getMenuInfo, so an anonymous RoboMenuItem
        // with id 1 returns this row info.
        final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, position, position);
        manager.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingASetOrASkinRemovesItsFilesAndTheRow() throws Exception {
        // The skin is a folder under data/beautifulwidgets/wskins holding an image and a text file
        // containing skinname=Blue. The manager lists it after the two icon sets, as row 2.
        File skin = new File(Environment.getExternalStorageDirectory(), "data/beautifulwidgets/wskins/Blue");
        skin.mkdirs();
        new File(skin, "Blue.jpg").createNewFile();
        Files.write(new File(skin, "Blue.txt").toPath(), "skinname=Blue".getBytes());
        IconsetManagerActivity manager = openManager();
        assertEquals("Blue", rowText(manager.getListAdapter(), 2, ViewIds.name));

        // The skin is deleted first so that row 1 is still Storm for the second delete; afterwards
        // only the default set remains.
        delete(manager, 2);
        assertFalse(skin.exists());
        delete(manager, 1);
        assertFalse(new File(folder(), "Storm.bwi").exists());
        assertEquals(1, manager.getListAdapter().getCount());
        assertEquals("Default Iconset", rowText(manager.getListAdapter(), 0, ViewIds.name));
    }
}
