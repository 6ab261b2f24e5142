package app.ads.listener;

/**
 * An ad event handed to an AdCallback.
 */
public class AdEventData {
}
