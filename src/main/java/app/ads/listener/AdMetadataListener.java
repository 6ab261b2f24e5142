/*
 * Binder interface declaring one callback, onAdMetadataChanged, that takes two strings.
 */
package app.ads.listener;

import android.os.IInterface;

public interface AdMetadataListener extends IInterface {
    void onAdMetadataChanged(String str, String str2);
}
