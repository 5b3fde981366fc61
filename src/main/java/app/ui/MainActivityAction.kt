/*
 * Callback whose action code picks one step of the setup screen. Code 0 returns the app
 * container's value and code 3 a new PrefsHolder. Code 1 starts PairingService and opens developer
 * settings; code 2 starts DeveloperOptionsWatcher and opens a device-info screen. Code 4 opens
 * sync settings, while code 5 and any other code ask for notification permission, handing
 * requestNotificationPermission a new action 2 or 1.
 */
package app.ui

import ai.raltanor.RaltanorApp
import ai.raltanor.setup.DeveloperOptionsWatcher
import ai.raltanor.setup.PairingService
import ai.raltanor.ui.MainActivity
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.provider.Settings
import app.pairing.VendorType
import filter.policy.PolicyUtils
import functions.Callback
import prefs.PrefsHolder

class MainActivityAction(
    private val activity: MainActivity,
    private val action: Int
    ) : Callback {

    override fun invoke(): Any {
        val activity = this.activity
        when(action) {
            0 ->{
                return (activity.application as RaltanorApp).container.value
            }
            1 ->{
                // Below Android 11 this action does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.startForegroundService(Intent(activity, PairingService::class.java))
                    activity.startActivitySafely(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                }
            }
            2 ->{
                activity.startForegroundService(Intent(activity, DeveloperOptionsWatcher::class.java))
                // On Samsung devices the software-info screen is tried first. The generic
                // device-info screen is the fallback when that component does not resolve.
                if (PolicyUtils.detectVendor() == VendorType.SAMSUNG) {
                    val it = Intent().setComponent(
                        ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings\$SoftwareInfoSettingsActivity",
                        ),
                    )
                    if (it.resolveActivity(activity.packageManager) != null) {
                        activity.startActivitySafely(it)
                        return Unit
                    }
                }
                val it = Intent(Settings.ACTION_DEVICE_INFO_SETTINGS)
                activity.startActivitySafely(it)
            }
            3 ->{
                return PrefsHolder(activity)
            }
            4 ->{
                activity.startActivitySafely(Intent(Settings.ACTION_SYNC_SETTINGS))
            }
            5 ->{
                activity.requestNotificationPermission(
                    MainActivityAction(activity, 2)
                )
            }
            else -> {
                activity.requestNotificationPermission(
                    MainActivityAction(activity, 1)
                )
            }
        }
        return Unit
    }


}
