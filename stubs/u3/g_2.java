/*
 * Stand-in for the ads SDK's adaptive banner size: only its width in dp.
 */
package u3;

import android.content.Context;

public class g_2 {
    public final int width;

    private g_2(int width) {
        this.width = width;
    }

    /**
     * Context is ignored here, whereas a real adaptive size also derives a height.
     */
    public static g_2 a(Context context, int width) {
        return new g_2(width);
    }
}
