/*
 * Hosts the screen that walks a device through setup, takes an enrollment code and then shows the
 * enrolled device's status. The constructor registers the notification-permission request before
 * the activity starts. onCreate binds the views, wires the buttons and handles any launch intent.
 * Every onResume calls refreshState, which chooses one of three sections from two facts: whether
 * the app is device owner and whether a device token is stored in prefs. A code arrives by hand
 * through submitCode or from an intent extra through handleIntent, and registration itself runs in
 * a coroutine on the lifecycle scope.
 */
package ai.raltanor.ui;

import ai.raltanor.R;

import base.BaseActivity;

import results.ResultHandler;

import functions.Callback;

import bindings.StepCardBinding;


import filter.policy.PolicyUtils;

import app.pairing.SetupStep;

import app.pairing.VendorNames;

import app.ui.ActionClickListener;

import app.ui.DeviceRegisterCoroutine;

import app.ui.LifecycleObserverCoroutine;

import app.ui.MainActivityAction;

import app.ui.NoOpClickListener;

import app.ui.StepClickListener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import prefs.PrefsHolder;

import databinding.MainBinding;

import device.policy.DevicePolicyController;

import contracts.ResultContract;

import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;


import registry.ObserverHolder;
import registry.RegistryObserver;
import registry.ResultLauncher;
import registry.ResultRegistry;

import holders.ComponentHolder;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public final class MainActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;

    /**
     * Resolved lazily and cast to DevicePolicyController wherever it is read, so refreshState and
     * handleIntent share one instance for the device-owner check.
     */
    public final ComponentHolder deviceStateLazy;
    /**
     * Resolved lazily and read only through getPrefs, which casts the value to PrefsHolder.
     */
    public final ComponentHolder prefsLazy;
    public MainBinding binding;
    /**
     * Set by requestNotificationPermission only when it has to ask the user; until then it keeps
     * whatever was stored before.
     */
    public Callback pendingCallback;
    /**
     * Holds the registry, key and contract built in the constructor, which
     * requestNotificationPermission reads to launch the request.
     */
    public final ResultLauncher notificationLauncher;

    /**
     * Registration has to run here, during construction: the lifecycle check below throws once the
     * activity has reached STARTED.
     */
    public MainActivity() {
        this.deviceStateLazy = new ComponentHolder(new MainActivityAction(this, 0));
        this.prefsLazy = new ComponentHolder(new MainActivityAction(this, 3));

        ResultContract contract = new ResultContract(2);
        ResultHandler callback = new ResultHandler(this);

        // Register the notification permission request with the activity result registry.
        ResultRegistry registry = this.activityResultRegistry;
        // The key is "activity_rq#" plus a counter that increments on each registration, so two
        // registrations from this activity never share a key, e.g. "activity_rq#0" then
        // "activity_rq#1".
        StringBuilder sb = new StringBuilder();
        sb.append("activity_rq#");
        java.util.concurrent.atomic.AtomicInteger atomicInteger = this.nextLocalRequestCode;
        final String key = sb.toString() + atomicInteger.getAndIncrement();

        java.util.HashMap hashMap = registry.observerHolders;
        LifecycleRegistry lifecycle = this.lifecycleRegistry;
        Lifecycle.State state = lifecycle.getCurrentState();
        // Any state at or past STARTED ends registration with an IllegalStateException, before the
        // registry records anything.
        if (state.compareTo(Lifecycle.State.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.getCurrentState() + ". LifecycleOwners must call register before they are STARTED.");
        }
        registry.registerKey(key);

        // An existing holder for the same key is reused so its earlier observers stay attached; a
        // new one is bound to this activity's lifecycle.
        ObserverHolder observerHolder = (ObserverHolder) hashMap.get(key);
        if (observerHolder == null) {
            observerHolder = new ObserverHolder(lifecycle);
        }
        // The observer ties the key to the result handler and the contract, and it is added both
        // to the lifecycle and to the holder's list before the holder is stored under the key.
        RegistryObserver observer = new RegistryObserver(registry, key, callback, contract);
        observerHolder.lifecycle.addObserver(observer);
        observerHolder.observers.add(observer);
        hashMap.put(key, observerHolder);

        this.notificationLauncher = new ResultLauncher(registry, key, contract);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated with no parent, so it gets no layout params from a container until
        // setContentView attaches it.
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        MainBinding inflate = null;
        // Holds the ID of the last view tried, so that after a break it names the view that was
        // missing.
        int missingId;
        // Look up every required view; the first missing one ends the search with its ID.
        findViews: {
            missingId = R.id.version_text;
            TextView versionText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (versionText == null) break findViews;
            missingId = R.id.battery_text;
            TextView batteryText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (batteryText == null) break findViews;
            missingId = R.id.battery_button;
            MaterialButton batteryButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (batteryButton == null) break findViews;
            missingId = R.id.battery_card;
            MaterialCardView batteryCard = (MaterialCardView) ViewBindings.findChildViewById(root, missingId);
            if (batteryCard == null) break findViews;
            missingId = R.id.background_button;
            MaterialButton backgroundButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (backgroundButton == null) break findViews;
            missingId = R.id.secondary_button;
            MaterialButton secondaryButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (secondaryButton == null) break findViews;
            missingId = R.id.code_input;
            TextInputEditText codeInput = (TextInputEditText) ViewBindings.findChildViewById(root, missingId);
            if (codeInput == null) break findViews;
            missingId = R.id.code_layout;
            TextInputLayout codeLayout = (TextInputLayout) ViewBindings.findChildViewById(root, missingId);
            if (codeLayout == null) break findViews;
            missingId = R.id.inactive_button;
            MaterialButton inactiveButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (inactiveButton == null) break findViews;
            missingId = R.id.enroll_button;
            MaterialButton submitButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (submitButton == null) break findViews;
            missingId = R.id.enroll_progress;
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(root, missingId);
            if (progressIndicator == null) break findViews;
            missingId = R.id.enroll_section;
            LinearLayout enrollSection = (LinearLayout) ViewBindings.findChildViewById(root, missingId);
            if (enrollSection == null) break findViews;
            missingId = R.id.header;
            // The header is only checked for presence; it is not kept in the binding.
            if ((LinearLayout) ViewBindings.findChildViewById(root, missingId) == null) break findViews;
            missingId = R.id.checkin_text;
            TextView checkinText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (checkinText == null) break findViews;
            missingId = R.id.step_progress;
            TextView stepProgressText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (stepProgressText == null) break findViews;
            missingId = R.id.setup_section;
            LinearLayout setupSection = (LinearLayout) ViewBindings.findChildViewById(root, missingId);
            if (setupSection == null) break findViews;
            missingId = R.id.setup_text;
            TextView setupText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (setupText == null) break findViews;
            missingId = R.id.status_section;
            LinearLayout statusSection = (LinearLayout) ViewBindings.findChildViewById(root, missingId);
            if (statusSection == null) break findViews;
            missingId = R.id.step_secondary_button;
            MaterialButton secondaryStepButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (secondaryStepButton == null) break findViews;
            missingId = R.id.step_card;
            View stepCardView = ViewBindings.findChildViewById(root, missingId);
            if (stepCardView == null) break findViews;

            // The included step card reports its own missing child.
            StepCardBinding stepCard = null;
            // A separate ID tracks the card's children, because a failure here throws at once with
            // the child's name instead of breaking out to the outer check.
            int childId = R.id.step_body;
            TextView bodyText = (TextView) ViewBindings.findChildViewById(stepCardView, childId);
            if (bodyText != null) {
                childId = R.id.step_button;
                MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(stepCardView, childId);
                if (actionButton != null) {
                    childId = R.id.step_number;
                    TextView numberText = (TextView) ViewBindings.findChildViewById(stepCardView, childId);
                    if (numberText != null) {
                        childId = R.id.step_title;
                        TextView titleText = (TextView) ViewBindings.findChildViewById(stepCardView, childId);
                        if (titleText != null) {
                            stepCard = new StepCardBinding((MaterialCardView) stepCardView,
                                    bodyText, actionButton, numberText, titleText);
                        }
                    }
                }
            }
            if (stepCard == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(stepCardView.getResources().getResourceName(childId)));
            }

            missingId = R.id.step_extra_button;
            MaterialButton stepExtraButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (stepExtraButton == null) break findViews;
            missingId = R.id.step_hint;
            TextView stepHintText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (stepHintText == null) break findViews;
            missingId = R.id.check_in_button;
            MaterialButton tertiaryButton = (MaterialButton) ViewBindings.findChildViewById(root, missingId);
            if (tertiaryButton == null) break findViews;
            missingId = R.id.android_version_text;
            TextView androidVersionText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (androidVersionText == null) break findViews;
            missingId = R.id.powered_by;
            TextView poweredByText = (TextView) ViewBindings.findChildViewById(root, missingId);
            if (poweredByText == null) break findViews;

            inflate = new MainBinding((LinearLayout) root,
                    versionText, batteryText, batteryButton, batteryCard, backgroundButton,
                    secondaryButton, codeInput, codeLayout, inactiveButton, submitButton,
                    progressIndicator, enrollSection, checkinText, stepProgressText,
                    setupSection, setupText, statusSection, secondaryStepButton, stepCard,
                    stepExtraButton, stepHintText, tertiaryButton, androidVersionText,
                    poweredByText);
        }
        // inflate stays null only after a break, and by then missingId holds the ID that failed,
        // e.g. a missing battery_card yields that resource name in the message.
        if (inflate == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        // binding has to be set before anything below runs, because the listeners, the
        // refreshState call in onResume and handleIntent all read it.
        this.binding = inflate;
        setContentView(root);

        TextView poweredBy = this.binding.poweredByText;
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.powered_by_prefix));
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.accent));
        // len is the prefix length before the name is appended, so the colour span covers only the
        // name, e.g. an 11-character prefix puts the span from 11 to the end of the text.
        int len = sb.length();
        sb.append((CharSequence) getString(R.string.powered_by_name));
        sb.setSpan(span, len, sb.length(), 17);
        poweredBy.setText(sb);

        // The step card's action button and the battery button get the same accent fill, accent
        // text colour and zero stroke width.
        MaterialButton stepButton = binding.stepCard.actionButton;
        stepButton.setBackgroundTintList(getColorStateList(R.color.accent));
        stepButton.setTextColor(getColor(R.color.on_accent));
        stepButton.setStrokeWidth(0);

        binding.stepExtraButton.setOnClickListener(new ActionClickListener(this, 3));
        binding.secondaryStepButton.setOnClickListener(new ActionClickListener(this, 4));

        binding.submitButton.setOnClickListener(new ActionClickListener(this, 5));
        binding.secondaryButton.setOnClickListener(new ActionClickListener(this, 6));

        binding.tertiaryButton.setOnClickListener(new ActionClickListener(this, 0));

        MaterialButton batteryButton = binding.batteryButton;
        batteryButton.setBackgroundTintList(getColorStateList(R.color.accent));
        batteryButton.setTextColor(getColor(R.color.on_accent));
        batteryButton.setStrokeWidth(0);

        binding.batteryButton.setOnClickListener(new ActionClickListener(this, 1));
        binding.backgroundButton.setOnClickListener(new ActionClickListener(this, 2));

        // This button is hidden and given a listener that does nothing.
        binding.inactiveButton.setVisibility(View.GONE);
        binding.inactiveButton.setOnClickListener(new NoOpClickListener());

        // The coroutine is tied to this activity's lifecycle scope.
        LifecycleObserverCoroutine lifecycleObserverCoroutine = new LifecycleObserverCoroutine(this, null);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, lifecycleObserverCoroutine);

        // Runs last because it may write the code input and start registration, both of which need
        // the binding.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // intent that first launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every return to the foreground rebuilds the visible sections from current device-owner
        // status, prefs and system settings.
        refreshState();
    }

    // ==================== Device registration ====================

    public final void submitCode(String rawCode) {
        // Surrounding whitespace is trimmed and the text is upper-cased with the root locale, so "
        // ab12cd34 " becomes "AB12CD34".
        String code = StringsKt.trim((CharSequence) rawCode).toString().toUpperCase(Locale.ROOT);

        // Only exactly eight upper-case ASCII letters or digits pass, e.g. "AB12CD34" is accepted
        // while "AB12CD3" (seven characters) or "AB12-D34" shows the format error and returns
        // before anything is disabled.
        Pattern pattern = Pattern.compile("^[A-Z0-9]{8}$");
        if (!pattern.matcher(code).matches()) {
            binding.codeLayout.setError(getString(R.string.error_code_format));
            return;
        }
        // Clearing the error here removes a message left by an earlier invalid attempt.
        binding.codeLayout.setError(null);

        // The button is disabled and progress shown before the coroutine starts; nothing in this
        // method turns either back.
        binding.submitButton.setEnabled(false);
        binding.progressIndicator.setVisibility(View.VISIBLE);

        DeviceRegisterCoroutine c = new DeviceRegisterCoroutine(code, this, null);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, c);
    }

    public final void handleIntent(Intent intent) {
        String code;
        if (intent != null) {
            // A null intent counts the same as one without the extra.
            code = intent.getStringExtra("ai.raltanor.extra.ENROLLMENT_CODE");
        } else {
            code = null;
        }
        if (code != null) {
            // Removing the extra means a later handleIntent on the same Intent object finds no
            // code and does nothing.
            intent.removeExtra("ai.raltanor.extra.ENROLLMENT_CODE");

            // The code is always copied into the input, even when it is not submitted
            // automatically.
            binding.codeInput.setText(code);

            // Automatic submission happens only when the app is device owner and no device token
            // is stored, so an enrolled device never registers again from an intent.
            if (((DevicePolicyController) deviceStateLazy.getValue()).isDeviceOwner()) {
                String token = getPrefs().prefs.getString("device_token", null);
                if (token != null) {
                    return;
                }
                submitCode(code);
            }
        }
    }

    /**
     * Used to open screens that might not exist on a device.
     */
    public final void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the requested screen has no handler, the general settings screen opens instead;
            // if that fails too, the exception escapes.
            startActivity(new Intent("android.settings.SETTINGS"));
        }
    }

    public final void refreshState() {
        // Both facts are read fresh on each call, and each of the three sections below is shown
        // for exactly one of the four combinations they can take.
        boolean isOwner = ((DevicePolicyController) deviceStateLazy.getValue()).isDeviceOwner();
        boolean hasToken = getPrefs().prefs.getString("device_token", null) != null;

        // Not owner shows setup; owner without a token shows enrollment; owner with a token shows
        // status.
        binding.setupSection.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        binding.enrollSection.setVisibility(isOwner && !hasToken ? View.VISIBLE : View.GONE);
        binding.statusSection.setVisibility(isOwner && hasToken ? View.VISIBLE : View.GONE);

        if (!isOwner) {
            boolean isApi30Plus = Build.VERSION.SDK_INT >= 30;
            PrefsHolder prefs = getPrefs();
            boolean accountsWiped = prefs.prefs.getBoolean("setup_accounts_removed", false);

            SetupStep currentStep;
            // Steps are picked from saved and system state: accounts not yet confirmed gives
            // ACCOUNTS; confirmed with developer settings flagged 1 in global settings gives
            // PAIRING; otherwise DEVELOPER.
            if (!accountsWiped) {
                currentStep = SetupStep.ACCOUNTS;
            } else if (Settings.Global.getInt(getContentResolver(), "development_settings_enabled", 0) == 1) {
                currentStep = SetupStep.PAIRING;
            } else {
                currentStep = SetupStep.DEVELOPER;
            }

            // The shown number is the step's ordinal plus one, so the enum's declaration order
            // sets the numbering, e.g. the first declared constant displays as 1.
            int currentStepNumber = currentStep.ordinal() + 1;

            binding.stepProgressText.setText(getString(
                    R.string.step_progress,
                    Integer.valueOf(currentStepNumber),
                    Integer.valueOf(SetupStep.Companion.count())));

            // The integer number format renders the number in the user's locale.
            binding.stepCard.numberText.setText(
                    NumberFormat.getIntegerInstance()
                          .format(Integer.valueOf(currentStepNumber)));

            // These views are reset on each pass before the switch, so a hint or extra button
            // shown for an earlier step does not stay visible after the step changes.
            binding.stepHintText.setVisibility(View.GONE);
            binding.stepExtraButton.setVisibility(View.GONE);
            // The secondary step button shows on every step except ACCOUNTS.
            binding.secondaryStepButton.setVisibility(
                    currentStep == SetupStep.ACCOUNTS ? View.GONE : View.VISIBLE);
            binding.stepCard.root.setVisibility(View.VISIBLE);
            binding.androidVersionText.setVisibility(View.GONE);

            switch (currentStep) {
                case ACCOUNTS: {
                    showStep(
                            R.string.step_accounts_title,
                            R.string.step_accounts_body,
                            R.string.step_accounts_button,
                            new MainActivityAction(this, 4));

                    binding.stepExtraButton.setText(R.string.step_accounts_confirm);
                    binding.stepExtraButton.setVisibility(View.VISIBLE);
                    break;
                }
                case DEVELOPER: {
                    showStep(
                            R.string.step_developer_title,
                            R.string.step_developer_body,
                            R.string.step_developer_button,
                            new MainActivityAction(this, 5));

                    // The hint text comes from PolicyUtils.developerHint().
                    binding.stepHintText.setText(PolicyUtils.developerHint());
                    binding.stepHintText.setVisibility(View.VISIBLE);
                    break;
                }
                case PAIRING: {
                    // Below API 30 the step card is replaced by a note with the Android version.
                    if (!isApi30Plus) {
                        // Below API 30 no pairing action is offered; the card is hidden and the
                        // note is filled with the release string from Build.VERSION.RELEASE.
                        binding.stepCard.root.setVisibility(View.GONE);
                        binding.androidVersionText.setVisibility(View.VISIBLE);
                        binding.androidVersionText.setText(getString(R.string.pairing_needs_android_11, Build.VERSION.RELEASE));
                    } else {
                        showStep(
                                R.string.step_pairing_title,
                                R.string.step_pairing_body,
                                R.string.step_pairing_button,
                                new MainActivityAction(this, 6));
                    }
                    break;
                }
            }
        }

        // Filled only for an enrolled owner; in other states these views keep their earlier text
        // inside a hidden section.
        if (isOwner && hasToken) {
            // A stored value of 0 is read as never having checked in.
            long lastCheckin = getPrefs().prefs.getLong("last_checkin_at", 0);
            String checkinText;
            if (lastCheckin == 0) {
                checkinText = getString(R.string.checkin_never);
            } else {
                // A non-zero timestamp is shown relative to the current time.
                CharSequence relative = DateUtils.getRelativeTimeSpanString(lastCheckin);
                checkinText = relative.toString();
            }
            binding.checkinText.setText(getString(R.string.last_checkin, checkinText));
            binding.versionText.setText(getString(R.string.version_label, "0.2.10"));

            PowerManager pm = getSystemService(PowerManager.class);
            // Battery counts as unrestricted when the system exempts this package from battery
            // optimizations.
            boolean batteryUnrestricted = pm.isIgnoringBatteryOptimizations(getPackageName());
            // The manufacturer string is lower-cased with the root locale before it is looked up
            // in the vendor set.
            boolean isOem = VendorNames.vendors.contains(
                    Build.MANUFACTURER.toLowerCase(Locale.ROOT));
            // The background warning applies only to listed vendors where the user has not yet
            // confirmed background settings.
            boolean unconfirmed = isOem && !getPrefs().prefs.getBoolean("background_confirmed", false);

            // The card stays visible while either issue remains, and each button shows only for
            // its own issue.
            binding.batteryCard.setVisibility(batteryUnrestricted && !unconfirmed ? View.GONE : View.VISIBLE);
            binding.batteryButton.setVisibility(batteryUnrestricted ? View.GONE : View.VISIBLE);
            binding.backgroundButton.setVisibility(unconfirmed ? View.VISIBLE : View.GONE);

            // The two texts are joined by a blank line only when both apply; when neither applies
            // the text is empty and the card is hidden.
            StringBuilder sb = new StringBuilder();
            if (!batteryUnrestricted) sb.append(getString(R.string.battery_optimization_text));
            if (unconfirmed) {
                if (sb.length() > 0) sb.append("\n\n");
                sb.append(getString(R.string.background_text));
            }
            binding.batteryText.setText(sb.toString());
        }
    }

    /**
     * Takes string resource IDs, not text, for the title, body and button label.
     */
    public final void showStep(int title, int body, int button, Callback action) {
        binding.stepCard.titleText.setText(title);
        binding.stepCard.bodyText.setText(body);
        binding.stepCard.actionButton.setText(button);
        // Each call swaps the button's listener, so a click runs only the action from the most
        // recent showStep.
        binding.stepCard.actionButton.setOnClickListener(
                new StepClickListener(1, action));
    }

    public final PrefsHolder getPrefs() {
        return (PrefsHolder) this.prefsLazy.getValue();
    }

    // ==================== Permission Helpers ====================

    public final void requestNotificationPermission(Callback action) {
        // Below API 33, or when the permission is already granted, no request is made and the
        // action runs at once through the last line.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(
                    this, "android.permission.POST_NOTIFICATIONS") != 0) {
                // When a request is needed the action is stored here and not run by this method.
                this.pendingCallback = action;
                ResultLauncher launcher = this.notificationLauncher;
                ResultContract resultContract = launcher.contract;
                ResultRegistry registry = launcher.registry;
                int intValue;
                HashMap registeredKeys = registry.keyToRequestCode;
                String str = "android.permission.POST_NOTIFICATIONS";
                // The launcher's key maps to a request code only if registration succeeded;
                // without one the launch fails with an IllegalStateException.
                Integer num = (Integer) registeredKeys.get(launcher.key);
                if (num != null) {
                    intValue = num.intValue();
                    // The key is marked as launched before onLaunch runs, and the mark is removed
                    // if onLaunch throws, so a failed launch does not leave the key recorded.
                    registry.launchedKeys.add(launcher.key);
                    try {
                        registry.onLaunch(intValue, resultContract);
                    } catch (Exception e) {
                        registry.launchedKeys.remove(launcher.key);
                        throw e;
                    }
                    return;
                } else {
                    throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + resultContract + " and input " + str + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
            }
        }
        action.invoke();
    }
}
