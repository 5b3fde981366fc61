/*
 * Opens the "raltanor" file in mode 0, private to the app, the file ApplyPolicyUseCase also reads.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preference store. */
public final class PrefsHolder {
    public final SharedPreferences prefs;

    public PrefsHolder(Context context) {
        this.prefs = context.getSharedPreferences("raltanor", 0);
    }
}
