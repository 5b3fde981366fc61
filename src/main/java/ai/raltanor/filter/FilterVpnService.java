package ai.raltanor.filter;


import ai.raltanor.R;
import ai.raltanor.ui.MainActivity;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import config.FilterPolicy;

import device.policy.PolicyCompat;

import lambdas.ComponentProvider;
import lambdas.DnsServeTask;

import filter.policy.AppDomains;
import filter.policy.FilterLevel;
import filter.policy.PolicyUtils;
import filter.policy.PrefsChangeListener;

import prefs.PrefsHolder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import errors.ErrorLogger;

import holders.ComponentHolder;

import kotlin.Pair;

import model.Failure;

public final class FilterVpnService extends VpnService {
    /**
     * Public resolvers, each routed as a /32 into the tunnel, so queries an app sends straight to
     * one of them reach the tunnel instead of bypassing the advertised DNS server.
     */
    public static final List FALLBACK_DNS = ArraysKt.asList(new String[]{"8.8.8.8", "8.8.4.4", "1.1.1.1", "1.0.0.1",
            "1.1.1.2", "1.0.0.2", "9.9.9.9", "149.112.112.112", "208.67.222.222", "208.67.220.220", "94.140.14.14",
            "94.140.15.15", "76.76.2.0", "76.76.10.0"});
    /**
     * Upstream resolvers per FilterLevel, tried in list order by forwardQuery. The field is typed
     * Object, so it is cast to Map where it is read; a level with no entry makes MapsKt.getValue
     * throw NoSuchElementException.
     */
    public static final Object POLICY_DNS_MAP = MapsKt.mapOf(new Pair[]{
            new Pair(FilterLevel.OPEN, ArraysKt.asList(new String[]{"1.1.1.1", "1.0.0.1"})),
            new Pair(FilterLevel.FAMILY_STANDARD, ArraysKt.asList(new String[]{"1.1.1.3", "1.0.0.3"})),
            new Pair(FilterLevel.FAMILY_STRICT, ArraysKt.asList(new String[]{"185.228.168.168", "185.228.169.168"}))
    });
    /**
     * Its getValue() result is used as the PrefsHolder throughout this class.
     */
    public final ComponentHolder container = new ComponentHolder(new ComponentProvider(4, this));
    /**
     * Four-thread pool, stopped with shutdownNow in onDestroy.
     */
    public final ExecutorService dnsExecutor = Executors.newFixedThreadPool(4);
    /**
     * Current tunnel descriptor. It is null before the first successful establish and after
     * onRevoke or onDestroy, and reloadPolicy reads null as the need to establish one.
     */
    public ParcelFileDescriptor tunnelFd;
    public Thread dnsThread;
    /**
     * Volatile, so a state swapped in by reloadPolicy is seen by other threads without locking.
     * Until the first reload it is the DEFAULT policy, with the connectivity hosts for no update
     * host and no extra domains.
     */
    public volatile filter.policy.FilterPolicy state = PolicyUtils.buildPolicy(FilterPolicy.DEFAULT,
            PolicyUtils.connectivityCheckHosts(null), CollectionsKt.emptyList());
    /**
     * Packages last handed to the builder as disallowed; reloadPolicy compares a fresh set against
     * this one to skip rebuilding the tunnel.
     */
    public Set disallowedApps = SetsKt.emptySet();
    public final Object lock = new Object();
    public final PrefsChangeListener prefsListener = new PrefsChangeListener(this);

    /**
     * Builds and establishes a new tunnel, then swaps it in for the old one. The previous
     * descriptor and DNS thread are torn down only after establish returns a descriptor, so a
     * failed establish leaves the running tunnel in place.
     */
    public final void establishTunnel() {
        VpnService.Builder configureIntent = new VpnService.Builder()
                .setSession(FilterVpnService.this.getString(R.string.vpn_session))
                .addAddress("10.111.222.1", 32)
                .addDnsServer("10.111.222.2")
                .addRoute("10.111.222.2", 32)
                .setBlocking(true)
                .setConfigureIntent(PendingIntent.getActivity(FilterVpnService.this, 0,
                        new Intent(FilterVpnService.this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
        Intrinsics.checkNotNullExpressionValue(configureIntent, "setConfigureIntent(...)");
        VpnService.Builder builder = configureIntent;
        // One /32 route per fallback resolver. Only these and the DNS server address are routed,
        // so all other traffic stays off the tunnel.
        Iterator it = FALLBACK_DNS.iterator();
        while (it.hasNext()) {
            builder.addRoute((String) it.next(), 32);
        }
        Set<String> set = this.disallowedApps;
        // addDisallowedApplication throws PackageManager.NameNotFoundException for a package that
        // is not installed. Each failure is logged and skipped, so one missing app does not stop
        // the tunnel coming up.
        for (String str : set) {
            try {
                builder.addDisallowedApplication(str);
            } catch (Throwable th) {
                ErrorLogger.createFailure(th);
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            PolicyCompat.markVpnUnmetered(builder);
        }
        ParcelFileDescriptor fileDescriptorEstablish = builder.establish();
        // establish returns null when the app has not been prepared through VpnService.prepare;
        // returning here keeps the previous tunnel and DNS thread running.
        if (fileDescriptorEstablish == null) {
            Log.w("RaltanorFilter", "VPN not prepared; the Device Owner sets it always-on");
            return;
        }
        ParcelFileDescriptor parcelFileDescriptor = this.tunnelFd;
        this.tunnelFd = fileDescriptorEstablish;
        // The new descriptor is already stored in tunnelFd; the old thread is interrupted before
        // its descriptor is closed.
        Thread thread = this.dnsThread;
        if (thread != null) {
            thread.interrupt();
        }
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (Throwable th2) {
                ErrorLogger.createFailure(th2);
            }
        }
        // Started only after the swap, so it works on the descriptor that tunnelFd now holds.
        Thread thread2 = new Thread(new DnsServeTask(this, 6, fileDescriptorEstablish), "raltanor-dns");
        thread2.start();
        this.dnsThread = thread2;
    }

    public final byte[] forwardQuery(byte[] bArr, FilterLevel filterLevel) {
        Iterator it = ((List) MapsKt.getValue((Map) POLICY_DNS_MAP, filterLevel)).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            Exception e;
            try {
                DatagramSocket datagramSocket = new DatagramSocket();
                byte[] bArrCopyOf;
                try {
                    protect(datagramSocket);
                    datagramSocket.setSoTimeout(4000);
                    datagramSocket.send(new DatagramPacket(bArr, bArr.length, resolverAddress(str)));
                    // A reply longer than 4096 bytes is cut to 4096, because the part of a
                    // datagram beyond the buffer is discarded.
                    byte[] bArr2 = new byte[4096];
                    DatagramPacket datagramPacket = new DatagramPacket(bArr2, 4096);
                    datagramSocket.receive(datagramPacket);
                    // Trimmed to the received length, so a 60-byte reply yields a 60-byte array.
                    bArrCopyOf = Arrays.copyOf(bArr2, datagramPacket.getLength());
                    Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
                } catch (Throwable th) {
                    // Closes the socket while keeping th as the primary failure
                    PolicyUtils.closeFinally(datagramSocket, th);
                    throw th;
                }
                datagramSocket.close();
                return bArrCopyOf;
            } catch (Exception e2) {
                e = e2;
            }
            Log.d("RaltanorFilter", "Resolver " + str + " failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * The resolver at ip, port 53. The setting raltanor.dns.server ("host:port") sends every query
     * to that address instead.
     */
    static InetSocketAddress resolverAddress(String ip) throws java.net.UnknownHostException {
        String server = System.getProperty("raltanor.dns.server");
        if (server == null) {
            return new InetSocketAddress(InetAddress.getByName(ip), 53);
        }
        int colon = server.lastIndexOf(':');
        return new InetSocketAddress(InetAddress.getByName(server.substring(0, colon)), Integer.parseInt(server.substring(colon + 1)));
    }

    /**
     * Synchronized, so two reloads cannot interleave their updates of state, disallowedApps and
     * the tunnel. A missing policy_json, a decode failure or a null result all fall back to
     * FilterPolicy.DEFAULT. The filter state is replaced before any tunnel work, so it changes
     * even when establishing fails.
     */
    public final synchronized void reloadPolicy() {
        PrefsHolder prefsHolder = (PrefsHolder) this.container.getValue();
        Object parsed;
        String string = prefsHolder.prefs.getString("policy_json", null);
        FilterPolicy filterPolicy = FilterPolicy.DEFAULT;
        if (string != null) {
            try {
                // Parse failures are captured rather than thrown; a Failure result becomes null, so
                // DEFAULT applies.
                parsed = PolicyUtils.decodePolicy(string);
            } catch (Throwable th) {
                parsed = ErrorLogger.createFailure(th);
            }
            if (parsed instanceof Failure) {
                parsed = null;
            }
            FilterPolicy filterPolicy2 = (FilterPolicy) parsed;
            filterPolicy = filterPolicy2 == null ? FilterPolicy.DEFAULT : filterPolicy2;
        }
        filter.policy.FilterPolicy filterStateBuilt = buildFilterState(filterPolicy);
        this.state = filterStateBuilt;
        Set setCollectDisallowedApps = collectDisallowedApps(this, filterPolicy);
        // With a live tunnel, a rebuild happens only when the excluded packages differ, and
        // otherwise the new state alone takes effect. With no tunnel, one is established whatever
        // the set.
        if (this.tunnelFd != null) {
            if (setCollectDisallowedApps.equals(this.disallowedApps)) {
                return;
            }
            this.disallowedApps = setCollectDisallowedApps;
            establishTunnel();
            return;
        }
        this.disallowedApps = setCollectDisallowedApps;
        establishTunnel();
    }

    /**
     * Turns a stored policy into the filter state. Connectivity-check hosts come from the optional
     * update_host preference. The extra domain set gets the WhatsApp domains when WhatsApp media
     * is not allowed, and the YouTube domains when YouTube is restricted, each only if that app is
     * allowed. These are exactly the cases collectDisallowedApps leaves inside the tunnel, so each
     * allowed app is either excluded there or represented here.
     */
    public final filter.policy.FilterPolicy buildFilterState(FilterPolicy filterPolicy) {
        String string = ((PrefsHolder) this.container.getValue()).prefs.getString("update_host", null);
        ArrayList listConnectivityCheckHosts = PolicyUtils.connectivityCheckHosts(string);
        Intrinsics.checkNotNullParameter(filterPolicy, "policy");
        Set<String> set = filterPolicy.allowedApps;
        Set domainSetBuilder = SetsKt.createSetBuilder();
        if (!filterPolicy.allowWhatsappMedia) {
            Set packages = AppDomains.whatsappPackages;
            if (packages == null || !packages.isEmpty()) {
                // Adds the WhatsApp domains once, on the first package that allowedApps permits,
                // then stops. With allowedApps null the first package already matches; with none
                // permitted, nothing is added.
                Iterator it = packages.iterator();
                while (it.hasNext()) {
                    String packageName = (String) it.next();
                    if (set != null && !set.contains(packageName)) {
                        continue;
                    }
                    domainSetBuilder.addAll(AppDomains.whatsappDomains);
                    break;
                }
            }
        }
        // A null allowedApps counts as allowing YouTube.
        if (filterPolicy.restrictYoutube && (set == null || set.contains("com.google.android.youtube"))) {
            domainSetBuilder.addAll(AppDomains.youtubeDomains);
        }
        return PolicyUtils.buildPolicy(filterPolicy, listConnectivityCheckHosts, SetsKt.build(domainSetBuilder));
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        // The listener is registered for the service's lifetime and removed again in onDestroy.
        PrefsHolder prefsHolder = (PrefsHolder) this.container.getValue();
        prefsHolder.getClass();
        PrefsChangeListener listener = this.prefsListener;
        Intrinsics.checkNotNullParameter(listener, "listener");
        prefsHolder.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        // Teardown order: stop preference notifications, interrupt the DNS thread, close the
        // tunnel, then stop the executor. The thread is interrupted but not joined.
        PrefsHolder prefsHolder = (PrefsHolder) this.container.getValue();
        prefsHolder.getClass();
        PrefsChangeListener listener = this.prefsListener;
        Intrinsics.checkNotNullParameter(listener, "listener");
        prefsHolder.prefs.unregisterOnSharedPreferenceChangeListener(listener);
        Thread thread = this.dnsThread;
        if (thread != null) {
            thread.interrupt();
        }
        this.dnsThread = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = this.tunnelFd;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        } catch (Throwable th) {
            ErrorLogger.createFailure(th);
        }
        this.tunnelFd = null;
        this.dnsExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override // android.net.VpnService
    public final void onRevoke() {
        // The same tunnel teardown as onDestroy, but the preference listener and executor stay in
        // place. With tunnelFd null, a later reloadPolicy establishes a fresh tunnel.
        Thread thread = this.dnsThread;
        if (thread != null) {
            thread.interrupt();
        }
        this.dnsThread = null;
        // A close failure is only logged, so tunnelFd is still cleared.
        try {
            ParcelFileDescriptor parcelFileDescriptor = this.tunnelFd;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        } catch (Throwable th) {
            ErrorLogger.createFailure(th);
        }
        this.tunnelFd = null;
        super.onRevoke();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int i, int i2) {
        // Every start command, including a restart with a null intent, reloads the policy. The
        // value 1 is START_STICKY, so the system recreates the service after killing it.
        reloadPolicy();
        return 1;
    }

    /**
     * The packages the tunnel leaves out: this app, so its own traffic (check-ins, updates) never
     * depends on its filter, and the allowed apps whose traffic the policy leaves unfiltered:
     * WhatsApp when its media is allowed, YouTube when it is not restricted. Those stay in the
     * tunnel otherwise, with their domains let through (see buildFilterState). A null
     * allowedApps means every app is allowed.
     */
    public static Set<String> collectDisallowedApps(FilterVpnService service, FilterPolicy policy) {
        Set<String> allowed = policy.allowedApps;
        Set<String> apps = SetsKt.createSetBuilder();
        // The app's own package is always excluded.
        apps.add(service.getPackageName());
        if (policy.allowWhatsappMedia) {
            for (String pkg : AppDomains.whatsappPackages) {
                if (allowed == null || allowed.contains(pkg)) {
                    apps.add(pkg);
                }
            }
        }
        // YouTube is excluded only when it is both unrestricted and allowed.
        if (!policy.restrictYoutube && (allowed == null || allowed.contains("com.google.android.youtube"))) {
            apps.add("com.google.android.youtube");
        }
        return SetsKt.build(apps);
    }
}
