/*
 * Runs only on boot completion and only when a device token is stored in the "raltanor"
 * preferences. It first runs any pending update, then reapplies the sync policy, schedules
 * periodic sync and enqueues a check-in, in that order.
 */
package ai.raltanor.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sync.SyncScheduler;

import app.update.UpdateManager;

/** Re-schedules the background work after a reboot once the device has a stored token. */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        // Without a stored token nothing is scheduled after boot.
        if (context.getSharedPreferences("raltanor", 0).getString("device_token", null) == null) return;

        UpdateManager.runPendingUpdate(context);

        SyncScheduler.applyPolicy(context);
        SyncScheduler.schedulePeriodic(context);
        SyncScheduler.enqueueCheckIn(context);
    }
}
