/*
 * Drives ConsentManager through MainActivity startup and reads its results from the x5_consent
 * preferences, where status and a shown counter are kept. A second ordinary request must not show
 * the form again. Debug mode shows it again and installs debug settings. With no network, the form
 * is never shown.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.zaltedex.essay_writing.activity.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    @Test
    public void consentIsAskedOnceUntilDebugResetsIt() {
        // setup() runs onCreate, which makes the first consent request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences consent = activity.getSharedPreferences("x5_consent", Context.MODE_PRIVATE);
        // After a normal start, status reads 3 and the form has been counted as shown once.
        assertEquals(3, consent.getInt("status", 0));
        assertEquals(1, consent.getInt("shown", 0));

        ConsentManager live = new ConsentManager(activity);
        live.requestConsent();
        // A second request without debug leaves the count at 1 and installs no debug settings.
        assertEquals(1, consent.getInt("shown", 0));
        assertNull(live.consentInfo.parameters.debugSettings);

        ConsentManager debug = new ConsentManager(activity);
        // The debug flag is a plain field, so it must be set before requestConsent for the debug
        // path to be taken.
        debug.debug = true;
        debug.requestConsent();
        // In debug mode the form is shown again, raising the count to 2, even though consent was
        // already recorded.
        assertEquals(2, consent.getInt("shown", 0));
        assertEquals(3, debug.consentInfo.a());
        // Debug mode sets geography 1 and the test device list on the request parameters.
        assertEquals(1, debug.consentInfo.parameters.debugSettings.geography);
        assertEquals(Collections.singletonList("YOUR_TEST_DEVICE_ID"), debug.consentInfo.parameters.debugSettings.testDeviceIds);
    }

    @Test
    public void offlineFormLoadFailsWithoutLoadingAgain() {
        // A null active network makes the device look offline before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences consent = activity.getSharedPreferences("x5_consent", Context.MODE_PRIVATE);
        // Offline, status ends at 2 and the shown count stays 0, so the form load failed and was
        // not retried.
        assertEquals(2, consent.getInt("status", 0));
        assertEquals(0, consent.getInt("shown", 0));
    }
}
