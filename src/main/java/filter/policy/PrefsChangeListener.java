/*
 * Reloads the VPN service's policy when either of two preference keys changes; any other key, and
 * a null key, is ignored.
 */
package filter.policy;

import ai.raltanor.filter.FilterVpnService;

import android.content.SharedPreferences;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final FilterVpnService vpnService;

    public PrefsChangeListener(FilterVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        if (str != null) {
            // The case values only narrow the key by hash. Each case's equals check rejects any
            // other key with the same hash before the reload runs.
            switch (str.hashCode()) {
                case -2129629227:
                    if (!str.equals("policy_json")) {
                        return;
                    }
                    break;
                case -573797538:
                    if (!str.equals("update_host")) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            this.vpnService.reloadPolicy();
        }
    }
}
