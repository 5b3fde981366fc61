/*
 * Pairs one Lifecycle with a growable, unsynchronized observer list that starts empty; nothing
 * here adds the observers to the lifecycle.
 */
package registry;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;

/** The lifecycle of one registered key and the observers added to it. */
public final class ObserverHolder {
    public final Lifecycle lifecycle;
    public final ArrayList<LifecycleEventObserver> observers = new ArrayList<>();

    public ObserverHolder(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
