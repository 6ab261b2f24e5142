/*
 * Stand-in for the ads SDK's entry point: nothing is started, and the listener is called back at
 * once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface Listener {
        void a(boolean started);
    }

    public static void a(Context context, Listener listener) {
        listener.a(true);
    }
}
