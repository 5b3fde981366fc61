/*
 * View binding for the main screen: the constructor receives every view already resolved and
 * stores it in a public final field, and getRoot hands back the top LinearLayout. Nothing is
 * looked up, inflated or changed here, so each field is exactly the object passed in at its
 * position. The views fall into the enroll section with its code input and submit button, the
 * setup and status sections, the battery card, and text views for the version, check-in and step
 * progress. stepCard is itself a binding that holds the step card's own views.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import bindings.StepCardBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** The views of MainActivity's layout. */
public final class MainBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView versionText;
    public final TextView batteryText;
    public final MaterialButton batteryButton;
    public final MaterialCardView batteryCard;
    public final MaterialButton backgroundButton;
    public final MaterialButton secondaryButton;
    public final TextInputEditText codeInput;
    public final TextInputLayout codeLayout;
    public final MaterialButton inactiveButton;
    public final MaterialButton submitButton;
    public final LinearProgressIndicator progressIndicator;
    public final LinearLayout enrollSection;
    public final TextView checkinText;
    public final TextView stepProgressText;
    public final LinearLayout setupSection;
    public final TextView setupText;
    public final LinearLayout statusSection;
    public final MaterialButton secondaryStepButton;
    /**
     * A nested binding rather than a view; the step card's views are reached through it.
     */
    public final StepCardBinding stepCard;
    public final MaterialButton stepExtraButton;
    public final TextView stepHintText;
    public final MaterialButton tertiaryButton;
    public final TextView androidVersionText;
    public final TextView poweredByText;

    /**
     * Argument order matters: many parameters share a type, so swapping two MaterialButtons or
     * TextViews still compiles but binds the wrong view.
     */
    public MainBinding(LinearLayout root, TextView versionText, TextView batteryText,
            MaterialButton batteryButton, MaterialCardView batteryCard,
            MaterialButton backgroundButton, MaterialButton secondaryButton,
            TextInputEditText codeInput, TextInputLayout codeLayout, MaterialButton inactiveButton,
            MaterialButton submitButton, LinearProgressIndicator progressIndicator,
            LinearLayout enrollSection, TextView checkinText, TextView stepProgressText,
            LinearLayout setupSection, TextView setupText, LinearLayout statusSection,
            MaterialButton secondaryStepButton, StepCardBinding stepCard,
            MaterialButton stepExtraButton, TextView stepHintText, MaterialButton tertiaryButton,
            TextView androidVersionText, TextView poweredByText) {
        this.root = root;
        this.versionText = versionText;
        this.batteryText = batteryText;
        this.batteryButton = batteryButton;
        this.batteryCard = batteryCard;
        this.backgroundButton = backgroundButton;
        this.secondaryButton = secondaryButton;
        this.codeInput = codeInput;
        this.codeLayout = codeLayout;
        this.inactiveButton = inactiveButton;
        this.submitButton = submitButton;
        this.progressIndicator = progressIndicator;
        this.enrollSection = enrollSection;
        this.checkinText = checkinText;
        this.stepProgressText = stepProgressText;
        this.setupSection = setupSection;
        this.setupText = setupText;
        this.statusSection = statusSection;
        this.secondaryStepButton = secondaryStepButton;
        this.stepCard = stepCard;
        this.stepExtraButton = stepExtraButton;
        this.stepHintText = stepHintText;
        this.tertiaryButton = tertiaryButton;
        this.androidVersionText = androidVersionText;
        this.poweredByText = poweredByText;
    }

    @Override
    public LinearLayout getRoot() {
        // The top view that the ViewBinding contract asks for, the same LinearLayout passed in as
        // root.
        return root;
    }
}
