package chip.ui;

import a0.h_2;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends e0.b {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    /**
     * Virtual view 0, the chip body, is always listed. View 1, the close icon, is listed only when
     * c() holds, e exists with L set, and h is non-null.
     */
    @Override
    public final void l(ArrayList list) {
        list.add(0);
        if (this.chip.c()) {
            Chip host = this.chip;
            if (host.e != null) {
                if (host.e.L) {
                    if (host.h != null) {
                        list.add(1);
                    }
                }
            }
        }
    }

    @Override
    public final void o(int virtualViewId, h_2 node) {
        AccessibilityNodeInfo info = node.a;
        // The close icon uses its own description when one is set. Otherwise a string resource is
        // formatted with the chip text, or with "" when the text is empty, then trimmed.
        if (virtualViewId == 1) {
            Chip host = this.chip;
            CharSequence contentDescription = host.getCloseIconContentDescription();
            if (contentDescription != null) {
                info.setContentDescription(contentDescription);
            } else {
                CharSequence text = host.getText();
                Object[] formatArgs = new Object[1];
                formatArgs[0] = !TextUtils.isEmpty(text) ? text : "";
                String description = host.getContext().getString(2131755154, formatArgs);
                info.setContentDescription(description.trim());
            }
            Rect bounds = Chip.a(host);
            info.setBoundsInParent(bounds);
            node.b(a0.e_2.e);
            info.setEnabled(host.isEnabled());
            return;
        }
        // Any other id gets an empty description and the shared Chip.x bounds.
        info.setContentDescription("");
        info.setBoundsInParent(Chip.x);
    }
}
