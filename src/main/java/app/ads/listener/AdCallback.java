/*
 * Declares the contract an ad listener must meet: it reports whether it is enabled and takes each
 * event as an AdEventData.
 */
package app.ads.listener;

public abstract class AdCallback {
    public abstract boolean isEnabled();

    public abstract void onAdEventReceived(AdEventData adEventData);
}
