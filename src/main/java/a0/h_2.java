package a0;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps the node being filled; b adds an action to it.
 */
public final class h_2 {
    public final AccessibilityNodeInfo a;

    public h_2(AccessibilityNodeInfo info) {
        this.a = info;
    }

    public void b(e_2 action) {
        a.addAction(action.action);
    }
}
