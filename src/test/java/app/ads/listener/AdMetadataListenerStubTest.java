/*
 * Checks the wire format of AdMetadataListenerStub. A local Binder plays the remote side, and
 * onAdEvent must arrive there as transaction code 1 carrying the descriptor as its interface
 * token.
 */
package app.ads.listener;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMetadataListenerStubTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener";

    @Test
    public void onAdEventSendsTransactionOneWithTheDescriptor() {
        // This is a one-element array because the anonymous Binder can only capture effectively
        // final locals.
        int[] received = {0};
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws if the token written by the proxy differs, so a wrong
                // descriptor fails the test.
                data.enforceInterface(DESCRIPTOR);
                received[0] = code;
                // Without this, the proxy's readException on the reply would not find a clean
                // status.
                reply.writeNoException();
                return true;
            }
        };

        new AdMetadataListenerStub(remote).onAdEvent();

        assertEquals(1, received[0]);
    }
}
