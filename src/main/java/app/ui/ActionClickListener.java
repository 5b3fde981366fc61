/*
 * One listener class serves every button of the main screen; the code fixed at construction picks
 * the action in onClick. Each action either launches work, opens settings or the browser, or sets
 * a preference flag and then calls refreshState so the screen reflects it.
 */
package app.ui;

import ai.raltanor.ui.BrowserActivity;
import ai.raltanor.ui.MainActivity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The main screen's buttons, by code: 0 check in now, 1 battery optimisation, 2 background
 * confirmed, 3 accounts removed, 4 check the setup steps again, 5 submit the code, 6 open the browser.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int code;

    public ActionClickListener(MainActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (code) {
            case 0:
                // Launched in the activity's lifecycle scope, so the check-in is cancelled if the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new CheckInCoroutine(activity, null));
                break;
            case 1:
                // Asks the system to exempt this package, named by a package: URI, through
                // startActivitySafely.
                activity.startActivitySafely(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            case 2:
                // apply updates the in-memory prefs at once and writes to disk later, so
                // refreshState already sees the new flag.
                activity.getPrefs().prefs.edit().putBoolean("background_confirmed", true).apply();
                activity.refreshState();
                break;
            case 3:
                activity.getPrefs().prefs.edit().putBoolean("setup_accounts_removed", true).apply();
                activity.refreshState();
                break;
            case 4:
                activity.refreshState();
                break;
            case 5:
                // The code is read from the input field at the time of the click.
                activity.submitCode(String.valueOf(activity.binding.codeInput.getText()));
                break;
            // Any code other than 0 to 5 also opens the browser, not only 6.
            default:
                activity.startActivity(new Intent(activity, BrowserActivity.class));
                break;
        }
    }
}
