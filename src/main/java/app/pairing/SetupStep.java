/*
 * Lists the three setup steps. Companion.count reads values(), so it gives 3 now and follows any
 * change to the list.
 */
package app.pairing;

/** The setup steps in the order they are shown; the ordinal plus one is the step's number. */
public enum SetupStep {
    ACCOUNTS,
    DEVELOPER,
    PAIRING;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final int count() {
            return SetupStep.values().length;
        }
    }
}
