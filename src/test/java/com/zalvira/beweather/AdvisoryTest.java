/*
 * Robolectric tests of the app's advisory and temperature notifications, of the advisory screen,
 * and of the boot and push paths that start UpdateService. Each test runs under AppTestRunner and
 * uses the application singleton Weather with its Locations, preferences and NotificationManager.
 * Most tests add a Boston location with station KBOS, then drive refreshes and broadcasts and idle
 * the main looper so queued work and receivers run before the assertions. Notification id 1 is
 * checked as the advisory notification and id 2 as the temperature notification.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.TextView;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(AppTestRunner.class)
public class AdvisoryTest {

    private final Weather weather = Weather.getInstance();
    private final Locations locations = weather.getLocations();
    private final SharedPreferences prefs = weather.getPreferences();
    private final NotificationManager notifications =
            (NotificationManager) weather.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Robolectric's package manager cannot register the package monitor ShareActionProvider asks for. */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class NoPackageMonitor {
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }
    }

    @Before
    public void setUp() {
        // Every device has one; Robolectric's settings start without it.
        Settings.Secure.putString(weather.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /**
     * Runs everything queued on the main looper, so posted refresh results and broadcast receivers
     * have taken effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds Boston, whose station has two advisories, and refreshes it. */
    private Location refreshedBoston() {
        Location boston = new Location("Boston", "KBOS");
        locations.addLocation(boston);
        locations.refreshLocation("KBOS", false);
        idle();
        return boston;
    }

    /** Takes the started services up to the first of the given class. */
    private Intent nextStarted(Class<?> service) {
        // getNextStartedService removes each intent it returns, so starts of other classes ahead
        // of the match are discarded. Null means the queue ran empty without a match.
        for (Intent intent; (intent = shadowOf(weather).getNextStartedService()) != null;) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void newAdvisoriesNotifyOnceNamingTheEvent() {
        // The wind chill warning's filter preference is turned off before the refresh; the
        // expected text then names only the winter storm watch.
        prefs.edit().putBoolean("advisorynotifyfilter.WindChillWarning", false).commit();
        refreshedBoston();

        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("BeWeather Advisory", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boston - Winter Storm Watch", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AdvisoryActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("KBOS", tap.getStringExtra("locationid"));

        // A second refresh of the same advisories after cancelling must not post id 1 again, so
        // only advisories not yet seen notify.
        notifications.cancelAll();
        locations.refreshLocation("KBOS", false);
        idle();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    @Config(shadows = NoPackageMonitor.class)
    public void advisoryScreenListsTheAdvisoriesAndSharesTheFirst() {
        refreshedBoston();
        Intent open = new Intent(weather, AdvisoryActivity.class).putExtra("locationid", "KBOS");
        // setup runs create, start and resume, so the list and the action bar exist before the
        // views are read.
        AdvisoryActivity activity = Robolectric.buildActivity(AdvisoryActivity.class, open).setup().get();

        ViewGroup container = activity.findViewById(R.id.advisoryContainer);
        // One row per advisory is expected, with the watch first and the warning second.
        assertEquals(2, container.getChildCount());
        View first = container.getChildAt(0);
        assertEquals("Winter Storm Watch", text(first, R.id.itemText));
        assertEquals("Effective: Thu Jan 16, 4:12 PM EST", text(first, R.id.effectiveText));
        assertEquals("Expires: Sat Jan 18, 7:00 AM EST", text(first, R.id.expiresText));
        assertTrue(text(first, R.id.descriptionText).startsWith("Heavy snow possible."));
        assertEquals("Wind Chill Warning", text(container.getChildAt(1), R.id.itemText));

        // The action bar's share item; the share button hands out the same intent.
        Intent share = ActivityChooserModel.get(activity, "advisory.xml").getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Winter Storm Watch for Boston, MA #beweather", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " http://www.weatherapp.example/berryweather/advisory.php?advisory_id=KBOS-2025-0117-WSW"));
    }

    @Test
    public void temperatureNotificationFollowsThePreference() {
        // Enabling the temperature notification for KBOS before the refresh makes posting it part
        // of that refresh.
        prefs.edit().putBoolean("tempnotify", true).putString("tempnotifylocation", "KBOS").commit();
        Location boston = refreshedBoston();

        Notification n = shadowOf(notifications).getNotification(2);
        // RemoteViews.apply inflates the custom layout so its text views can be read.
        View content = n.contentView.apply(weather, null);
        assertEquals(boston.getCurrentConditions().getText("temperature"), text(content, R.id.temperature));
        assertEquals("Boston", text(content, R.id.locationName));
        // The temperature notification must be ongoing, so the user cannot swipe it away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // With the preference off, a locationChangedAction broadcast for KBOS alone, without a
        // refresh, must remove notification 2.
        prefs.edit().putBoolean("tempnotify", false).commit();
        weather.sendBroadcast(new Intent(Locations.locationChangedAction).putExtra("locationid", "KBOS"));
        idle();
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void bootRepostsTheAdvisoryAndStartsTheUpdateService() {
        // These preferences record the advisory notification that was visible before the reboot;
        // the boot receiver must repost it from them as "Boston (2)" under id 1.
        prefs.edit().putInt("visiblenotification", 2).putString("visibilenotificationlastlocationname", "Boston")
                .putInt("visibilenotificationadvisorycount", 2).commit();

        weather.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals("Boston (2)", shadowOf(notifications).getNotification(1).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(nextStarted(UpdateService.class));
    }

    @Test
    public void pushedAdvisoryStartsTheUpdateService() throws Exception {
        // As the push service sends it, to the app's package (Robolectric's manifest receivers match actions only).
        weather.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(weather.getPackageName())
                .putExtra("action", "newadvisory"));
        idle();
        // Robolectric records a started service without running it; it runs as the system would.
        Robolectric.buildService(C2DMReceiver.class, nextStarted(C2DMReceiver.class)).create().startCommand(0, 1);

        // The UpdateService start is expected to come from work off the main looper, so the queue
        // is polled every 20 ms for up to 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            started = nextStarted(UpdateService.class);
        }
        assertNotNull(started);
    }
}
