/*
 * Listens for shared-preference changes and, only when the key is IABTCF_TCString, calls
 * schedule(500L) on the host's consentRefresh action; any other key does nothing.
 */
package app.sync;

import android.content.SharedPreferences;

public final class ConsentPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public HostComponent host;

    public ConsentPreferenceListener() {}

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        HostComponent host = this.host;
        // Throws NullPointerException if host was never assigned.
        host.getClass();
        if ("IABTCF_TCString".equals(key)) {
            DelayedAction consent = host.consentRefresh;
            app.common.Checks.ensureNotNull(consent);
            consent.schedule(500L);
        }
    }
}
