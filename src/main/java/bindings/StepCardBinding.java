/*
 * Groups the setup step card's views in final fields set once by the constructor. getRoot returns
 * the MaterialCardView as the covariant type that ViewBinding allows, so callers get the card
 * without a cast.
 */
package bindings;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** The views of the setup step card. */
public final class StepCardBinding implements ViewBinding {
    public final MaterialCardView root;
    public final TextView bodyText;
    public final MaterialButton actionButton;
    public final TextView numberText;
    public final TextView titleText;

    public StepCardBinding(MaterialCardView root, TextView bodyText, MaterialButton actionButton,
            TextView numberText, TextView titleText) {
        this.root = root;
        this.bodyText = bodyText;
        this.actionButton = actionButton;
        this.numberText = numberText;
        this.titleText = titleText;
    }

    @Override
    public MaterialCardView getRoot() {
        return root;
    }
}
