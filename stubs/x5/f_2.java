/*
 * Stand-in for the ads consent SDK's entry point. It keeps one consent state in the app's
 * preferences: an info update leaves status 2 (required) with a form available, a shown form
 * records consent (status 3), and reset() goes back to 0 (unknown). Loading a form needs the
 * network: with no connected network the load fails.
 */
package x5;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class f_2 {
    public interface Listener<T> {
        void a(T value);
    }

    static SharedPreferences state(Context context) {
        return context.getSharedPreferences("x5_consent", Context.MODE_PRIVATE);
    }

    public static c_2 a(Context context) {
        return new c_2(state(context));
    }

    public static void b(Context context, Listener<b_2> onLoaded, Listener<e_2> onError) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            onError.a(new e_2("no network to load the form"));
            return;
        }
        onLoaded.a(new b_2(state(context)));
    }
}
