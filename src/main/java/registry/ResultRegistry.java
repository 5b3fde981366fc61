/*
 * Each key maps to one random request code in both directions, so a permission answer can be
 * routed back by code. dispatchResult clears the launch record, then either delivers at once to
 * the started observer or parks the answer in pending, where RegistryObserver picks it up on its
 * next ON_START. registerKey must run before a code for the key exists.
 */
package registry;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import contracts.ResultContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The activity's result registry, driven by hand: a key is registered with a request code, a launch
 * asks for the contract's permission under that code, and the answer goes to the observer of the key
 * while its lifecycle is started, or waits until it starts.
 */
public final class ResultRegistry {
    public final Activity activity;
    /** Key -> request code. */
    public final HashMap keyToRequestCode = new HashMap();
    /** Key -> registry.ObserverHolder. */
    public final HashMap observerHolders = new HashMap();
    /** Keys launched and not yet answered. */
    public final ArrayList launchedKeys = new ArrayList();
    /** Request code -> key. */
    public final HashMap<Integer, String> keys = new HashMap<>();
    /** Key -> the observer whose lifecycle is started. */
    public final HashMap<String, RegistryObserver> started = new HashMap<>();
    /** Key -> grant results that came while nothing was started. */
    public final HashMap<String, int[]> pending = new HashMap<>();
    private final Random random = new Random();

    public ResultRegistry(Activity activity) {
        this.activity = activity;
    }

    /** Registers the key with a new request code, above the 16 bits that fragments use. */
    public final void registerKey(String key) {
        // A key already registered keeps its code, so registering twice changes nothing.
        if (keyToRequestCode.get(key) != null) return;
        // nextInt gives 0 to 2147418111; adding 65536 gives 65536 to 2147483647, all positive and
        // past 16 bits.
        int requestCode = random.nextInt(2147418112) + 65536;
        // Redraws until the code is unused, so keys stays one to one with keyToRequestCode.
        while (keys.containsKey(requestCode)) {
            requestCode = random.nextInt(2147418112) + 65536;
        }
        keyToRequestCode.put(key, requestCode);
        keys.put(requestCode, key);
    }

    /** Launches the contract's request under the request code. */
    public final void onLaunch(int requestCode, ResultContract contract) {
        ActivityCompat.requestPermissions(activity, contract.permissions(), requestCode);
    }

    /** Hands a permission answer to its key's observer; false when the code isn't one of ours. */
    public final boolean dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        String key = keys.get(requestCode);
        // Codes not in keys return false and change nothing.
        if (key == null) return false;
        launchedKeys.remove(key);
        RegistryObserver observer = started.get(key);
        if (observer != null) {
            observer.deliver(grantResults);
        } else {
            // A second answer before the start replaces the first; only the latest is delivered.
            pending.put(key, grantResults);
        }
        return true;
    }
}
