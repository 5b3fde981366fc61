/*
 * Describes the notification permission request: permissions gives the permission to ask for, and
 * parseResult reduces the grant array to a Boolean.
 */
package contracts;

import android.content.pm.PackageManager;

/** What a registry launch asks for and how its answer is read. Kind 2: the notification permission. */
public final class ResultContract {
    public final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }

    public String[] permissions() {
        // The same single permission is returned whatever kind holds.
        return new String[]{"android.permission.POST_NOTIFICATIONS"};
    }

    /** Granted when any of the asked permissions was granted. */
    public Object parseResult(int[] grantResults) {
        // A null or empty array, as a cancelled request gives, reads as FALSE; {DENIED, GRANTED}
        // reads as TRUE.
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
