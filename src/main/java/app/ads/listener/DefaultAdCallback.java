/*
 * Callback that always reports itself enabled and handles each received ad event by doing nothing.
 */
package app.ads.listener;

import u3.n_2;

public final class DefaultAdCallback extends AdCallback {
    public DefaultAdCallback(n_2 callback) {
    }

    @Override // app.ads.listener.AdCallback
    public final boolean isEnabled() {
        return true;
    }

    @Override // app.ads.listener.AdCallback
    public final void onAdEventReceived(AdEventData adEventData) {
    }
}
