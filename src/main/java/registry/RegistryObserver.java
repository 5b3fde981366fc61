/*
 * ON_START registers this observer under its key in the registry's started map and flushes any
 * stored answer; ON_STOP unregisters it, and other events are ignored. dispatchResult then
 * delivers straight to a started observer or stores the answer in pending.
 */
package registry;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import contracts.ResultContract;

import results.ResultHandler;

/**
 * Takes a key's answers while the lifecycle is started: on start it receives an answer that came
 * while stopped, on stop later answers wait in the registry.
 */
public final class RegistryObserver implements LifecycleEventObserver {
    public final ResultRegistry registry;
    public final String key;
    public final ResultHandler callback;
    public final ResultContract contract;

    public RegistryObserver(ResultRegistry registry, String key, ResultHandler callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.started.put(key, this);
            // remove takes the stored answer out, so it is delivered once even across repeated
            // starts.
            int[] grantResults = registry.pending.remove(key);
            if (grantResults != null) {
                deliver(grantResults);
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.started.remove(key);
        }
    }

    public final void deliver(int[] grantResults) {
        // The contract turns the raw grant results into the value the handler receives.
        callback.onResult(contract.parseResult(grantResults));
    }
}
