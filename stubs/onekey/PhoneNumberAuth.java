// Stand-in for the carrier's one-tap phone number login SDK, a sign-in service that can't be had here:
// it always reports one-tap login unavailable, so the app offers its own phone login instead.
package onekey;

import android.content.Context;

public class PhoneNumberAuth {
    public PhoneNumberAuth(Context context) {
    }

    /** Whether the SIM's carrier can confirm the phone number: never, on this host. */
    public boolean checkEnvAvailable() {
        return false;
    }

    /** Prepares the one-tap page ahead of time; nothing to prepare here. */
    public void accelerateLoginPage() {
    }

    public void openAuthPage() {
        throw new IllegalStateException("one-tap login is not available");
    }
}
