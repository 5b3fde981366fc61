package e0;

import a0.h_2;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;

/**
 * Exposes parts of the host view as virtual accessibility views: l lists their ids, and o fills
 * the node of one of them.
 */
public abstract class b extends View.AccessibilityDelegate {
    public final View host;

    public b(View host) {
        this.host = host;
    }

    public abstract void l(ArrayList list);

    public abstract void o(int virtualViewId, h_2 node);

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View view) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                if (virtualViewId == View.NO_ID) {
                    // The host's own node, with the virtual views as its children.
                    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host);
                    host.onInitializeAccessibilityNodeInfo(info);
                    ArrayList ids = new ArrayList();
                    l(ids);
                    for (Object id : ids) {
                        info.addChild(host, (Integer) id);
                    }
                    return info;
                }
                AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host, virtualViewId);
                info.setClassName("android.view.View");
                info.setParent(host);
                info.setEnabled(true);
                o(virtualViewId, new h_2(info));
                return info;
            }
        };
    }
}
