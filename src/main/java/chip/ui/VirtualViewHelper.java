/*
 * Accessibility delegate that builds nodes on request. Asked for the host, it returns the host's
 * own node with one child per id from getVisibleVirtualViews. Asked for an id, it returns a plain,
 * enabled View node under the host, which the subclass then fills in. Subclasses supply only those
 * two methods.
 */
package chip.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;

/**
 * Exposes parts of the host view as virtual accessibility views: getVisibleVirtualViews lists their
 * ids, and onPopulateNodeForVirtualView fills the node of one of them.
 */
public abstract class VirtualViewHelper extends View.AccessibilityDelegate {
    public final View host;

    public VirtualViewHelper(View host) {
        this.host = host;
    }

    public abstract void getVisibleVirtualViews(ArrayList list);

    public abstract void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node);

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View view) {
        // A new provider is made on every call, and it asks the subclass for ids each time a node
        // is requested, so the tree follows the current state.
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                if (virtualViewId == View.NO_ID) {
                    // The host's own node, with the virtual views as its children.
                    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host);
                    host.onInitializeAccessibilityNodeInfo(info);
                    // The raw list must hold only Integer ids, or the cast when adding children
                    // throws ClassCastException.
                    ArrayList ids = new ArrayList();
                    getVisibleVirtualViews(ids);
                    for (Object id : ids) {
                        info.addChild(host, (Integer) id);
                    }
                    return info;
                }
                // The defaults are set before onPopulateNodeForVirtualView runs, so the subclass
                // can override the class name or the enabled state.
                AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host, virtualViewId);
                info.setClassName("android.view.View");
                info.setParent(host);
                info.setEnabled(true);
                onPopulateNodeForVirtualView(virtualViewId, AccessibilityNodeInfoCompat.wrap(info));
                return info;
            }
        };
    }
}
