/*
 * Starts MainActivity once on a fixed 360dp-wide screen and checks each thing onCreate sets going.
 * These are the notification channel, the news preference, the consent status, the notification
 * permission request, the banner view, and the button that opens the alert list.
 */
package com.zaltedex.essay_writing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;

import app.util.AppHelper;

import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.alerts.AlertListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import u3.h_2;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The qualifiers fix the screen at 360dp wide, and the banner width check below depends on
     * that.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startSetsTheAppsPartsGoing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.channel_id)));
        // After startup the news preference must hold news3.
        assertEquals("news3", new AppHelper(activity).getPref("news"));
        assertEquals(3, activity.getSharedPreferences("x5_consent", Context.MODE_PRIVATE).getInt("status", 0));
        // MainActivity only asks for this permission on Android 13 or later, so this assertion
        // needs the test SDK to be at least that level.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        // The container must hold exactly one child, and the cast fails the test unless that child
        // is an h_2.
        h_2 banner = (h_2) container.getChildAt(0);
        assertEquals(activity.getString(R.string.ad_unit_id), banner.adUnitId);
        // A width of 360 matches the configured screen width in dp.
        assertEquals(360, banner.adSize.width);
        assertNotNull(banner.request);

        // The click must start AlertListActivity, which is read back from the shadow's
        // started-activity queue.
        activity.findViewById(R.id.open_alerts).performClick();
        assertEquals(AlertListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
