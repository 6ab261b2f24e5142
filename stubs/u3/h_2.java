/*
 * Stand-in for the ads SDK's banner view: keeps its unit id, size and request, and shows no ad.
 */
package u3;

import android.content.Context;
import android.view.View;

public class h_2 extends View {
    public String adUnitId;
    public g_2 adSize;
    public f_2 request;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    /**
     * Only stores the request; a real banner view loads an ad.
     */
    public void b(f_2 request) {
        this.request = request;
    }
}
