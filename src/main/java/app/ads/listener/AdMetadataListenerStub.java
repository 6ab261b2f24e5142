/*
 * Wraps an IBinder under the IOnAdMetadataChangedListener descriptor, and each onAdEvent call
 * passes FIRST_CALL_TRANSACTION and the result of E() to the inherited O0.
 */
package app.ads.listener;

import android.os.IBinder;

import com.google.android.gms.internal.ads.rj;

public final class AdMetadataListenerStub extends rj implements AdEventListener {
    public AdMetadataListenerStub(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override // app.ads.listener.AdEventListener
    public final void onAdEvent() {
        O0(IBinder.FIRST_CALL_TRANSACTION, E());
    }
}
