/*
 * Steps run in a fixed order: owner check, always-on VPN, hidden apps, suspensions, then the VPN
 * service. The prefs set is the only record of what the last call hid.
 */
package policy

import ai.raltanor.filter.FilterVpnService
import android.content.Context
import android.content.Intent
import config.FilterPolicy
import device.policy.DevicePolicyController
import device.policy.PolicyCompat

/**
 * Applies a server policy as device owner: the filtering VPN always on, apps outside the allowed
 * set suspended, the policy's hidden apps hidden (and remembered in prefs "hidden_apps").
 */
class ApplyPolicyUseCase(private val context: Context, private val controller: DevicePolicyController) {
    operator fun invoke(policy: FilterPolicy) {
        controller.requireDeviceOwner()
        PolicyCompat.applyAlwaysOnVpn(controller.devicePolicyManager, controller.adminComponent, context.packageName, emptySet<String>())
        // Hidden apps are unhidden first: the host refuses to suspend a package that is hidden.
        val prefs = context.getSharedPreferences("raltanor", Context.MODE_PRIVATE)
        val previouslyHidden = prefs.getStringSet("hidden_apps", null).orEmpty()
        // A package hidden last time and absent now is unhidden: previously {a, b}, now {b}
        // unhides a.
        for (pkg in previouslyHidden - policy.hiddenApps) controller.setAppHidden(pkg, false)
        for (pkg in policy.hiddenApps) controller.setAppHidden(pkg, true)
        prefs.edit().putStringSet("hidden_apps", policy.hiddenApps.toSet()).apply()

        // Candidates are launcher packages minus system and verifier packages, so those are never
        // suspended here.
        val launcherApps = controller.getLauncherApps().map { it.first }.toSet() -
            controller.getSystemPackages() - controller.getVerifierPackages()
        val allowed = policy.allowedApps
        // A null allowed list suspends nothing; an empty one suspends every candidate.
        val suspended = if (allowed == null) emptySet() else launcherApps - allowed
        // Unsuspending the rest first releases packages a previous policy suspended.
        controller.setAppsSuspended(launcherApps - suspended, false)
        controller.setAppsSuspended(suspended, true)

        // Last, so that a refused start from the background leaves the app changes done.
        context.startService(Intent(context, FilterVpnService::class.java))
    }
}
