package a;

import ai.raltanor.filter.FilterVpnService;

import filter.policy.AppDomains;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class a_2 {
    public abstract void K(int i);

    public abstract void L(android.graphics.Typeface t, boolean z);

    // ---- Statics that FilterVpnService calls ----

    /**
     * The packages the tunnel leaves out: this app, so its own traffic (check-ins, updates) never
     * depends on its filter, and the allowed apps whose traffic the policy leaves unfiltered:
     * WhatsApp when its media is allowed, YouTube when it is not restricted. Those stay in the
     * tunnel otherwise, with their domains let through (see buildFilterState). A null
     * allowedApps means every app is allowed.
     */
    public static Set<String> o(FilterVpnService service, config.FilterPolicy policy) {
        Set<String> allowed = policy.allowedApps;
        Set<String> apps = SetsKt.createSetBuilder();
        apps.add(service.getPackageName());
        if (policy.allowWhatsappMedia) {
            for (String pkg : AppDomains.whatsappPackages) {
                if (allowed == null || allowed.contains(pkg)) {
                    apps.add(pkg);
                }
            }
        }
        if (!policy.restrictYoutube && (allowed == null || allowed.contains("com.google.android.youtube"))) {
            apps.add("com.google.android.youtube");
        }
        return SetsKt.build(apps);
    }
}
