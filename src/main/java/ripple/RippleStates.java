/*
 * One state set, pressed only, for matching against a view's drawable state.
 */
package ripple;

/**
 * State sets that ripples react to.
 */
public final class RippleStates {
    public static final int[] stateSet = {android.R.attr.state_pressed};

    private RippleStates() {
    }
}
