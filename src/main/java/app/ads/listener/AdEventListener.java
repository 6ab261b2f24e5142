/*
 * Extending IInterface means every implementation must also supply asBinder, which returns its
 * underlying binder.
 */
package app.ads.listener;

import android.os.IInterface;

/**
 * Binder interface with one callback that carries no arguments.
 */
public interface AdEventListener extends IInterface {
    void onAdEvent();
}
