package com.zalvira.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake from the moment its work is asked for until each
 * intent has been handled. Subclasses do their work in handleWakefulIntent.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String EXTRA_LOCKED = "com.zalvira.util.wakeful.locked";

    /**
     * One process-wide lock for every subclass and intent; acquisitions and releases must pair up.
     */
    private static PowerManager.WakeLock lock;

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeWeather:WakefulIntentService");
            // Reference counted: the lock stays held until every acquire has been released.
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    /**
     * Takes the wake lock before the service starts, so the device cannot sleep in between.
     */
    public static void startWakefulServiceByClass(Context context, Class<?> serviceClass) {
        // Acquired before startService, so the device cannot sleep before onStartCommand runs.
        getLock(context).acquire();
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_LOCKED, true));
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void handleWakefulIntent(Intent intent);

    /**
     * A plain startService (or an alarm) did not take the lock, so it is taken here; every intent
     * then holds one acquisition until it is handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent takes no lock.
        if (intent != null && !intent.getBooleanExtra(EXTRA_LOCKED, false)) {
            getLock(this).acquire();
            // Marks the intent so it holds exactly one acquisition until onHandleIntent releases
            // it.
            intent.putExtra(EXTRA_LOCKED, true);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            handleWakefulIntent(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(this);
            // Releasing a lock that is not held throws, so a release with no matching acquire is
            // skipped.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
