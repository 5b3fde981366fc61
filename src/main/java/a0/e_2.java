package a0;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * An accessibility action a node offers; e is click.
 */
public final class e_2 {
    public static final e_2 e = new e_2(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
    public final AccessibilityNodeInfo.AccessibilityAction action;

    public e_2(AccessibilityNodeInfo.AccessibilityAction action) {
        this.action = action;
    }
}
