/*
 * Exposes a chip's close icon to accessibility services as its own virtual view beside the chip
 * body. getVisibleVirtualViews decides which of the two ids exist from the chip's current drawable
 * and listener state. onPopulateNodeForVirtualView then fills the node for a given id: the close
 * icon gets a description, its own bounds, a click action and the chip's enabled state, while
 * every other id gets blank values.
 */
package chip.ui;

import ai.raltanor.R;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    /**
     * Both methods read state from chip, while view goes to the superclass; nothing here requires
     * the two to be the same object.
     */
    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    /**
     * Virtual view 0, the chip body, is always listed. View 1, the close icon, is listed only when
     * hasCloseIcon() holds, chipDrawable exists with closeIconVisible set, and
     * onCloseIconClickListener is non-null.
     */
    @Override
    public final void getVisibleVirtualViews(ArrayList list) {
        list.add(0);
        if (this.chip.hasCloseIcon()) {
            Chip host = this.chip;
            if (host.chipDrawable != null) {
                if (host.chipDrawable.closeIconVisible) {
                    if (host.onCloseIconClickListener != null) {
                        list.add(1);
                    }
                }
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfo info = node.unwrap();
        // Id 0, the chip body, does not take this branch and so gets the same blank node as an
        // unknown id.
        if (virtualViewId == 1) {
            Chip host = this.chip;
            CharSequence contentDescription = host.getCloseIconContentDescription();
            if (contentDescription != null) {
                info.setContentDescription(contentDescription);
            } else {
                CharSequence text = host.getText();
                Object[] formatArgs = new Object[1];
                // Null or empty chip text is passed as an empty argument, and trim() then strips
                // any whitespace around the formatted string.
                formatArgs[0] = !TextUtils.isEmpty(text) ? text : "";
                String description = host.getContext().getString(R.string.chip_close_icon_description, formatArgs);
                info.setContentDescription(description.trim());
            }
            Rect bounds = Chip.closeIconBounds(host);
            info.setBoundsInParent(bounds);
            node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            // Because this mirrors the host's enabled state, a disabled chip reports a disabled
            // close icon even though the click action is still added.
            info.setEnabled(host.isEnabled());
            return;
        }
        // Any other id gets an empty description and the shared Chip.EMPTY_BOUNDS.
        info.setContentDescription("");
        info.setBoundsInParent(Chip.EMPTY_BOUNDS);
    }
}
