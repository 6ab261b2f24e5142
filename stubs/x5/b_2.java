/*
 * Stand-in for the ads consent SDK's consent form: showing it records consent and counts the
 * showing, then calls the dismissed listener with no error.
 */
package x5;

import android.app.Activity;
import android.content.SharedPreferences;

public class b_2 {
    private final SharedPreferences state;

    b_2(SharedPreferences state) {
        this.state = state;
    }

    public void a(Activity activity, f_2.Listener<e_2> onDismissed) {
        // Records consent without showing anything, unlike a real form.
        state.edit().putInt("status", 3).putInt("shown", state.getInt("shown", 0) + 1).commit();
        onDismissed.a(null);
    }
}
