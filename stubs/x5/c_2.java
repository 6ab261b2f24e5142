/*
 * Stand-in for the ads consent SDK's consent information: status 0 unknown, 1 not required,
 * 2 required, 3 obtained.
 */
package x5;

import android.app.Activity;
import android.content.SharedPreferences;

public class c_2 {
    private final SharedPreferences state;
    private boolean formAvailable;
    public d_2 parameters;

    c_2(SharedPreferences state) {
        this.state = state;
    }

    public int a() {
        return state.getInt("status", 0);
    }

    public boolean b() {
        return formAvailable;
    }

    public void c(Activity activity, d_2 parameters, Runnable onUpdated, f_2.Listener<e_2> onError) {
        this.parameters = parameters;
        // Makes no network request and never calls onError, unlike a real update, which queries a
        // server.
        if (a() != 3) {
            state.edit().putInt("status", 2).commit();
        }
        formAvailable = true;
        onUpdated.run();
    }

    public void reset() {
        formAvailable = false;
        state.edit().putInt("status", 0).commit();
    }
}
