/*
 * Sets up the main screen and starts the app's background parts in a fixed order. One AppHelper
 * creates the notification channel and subscribes to the topic named in resources. ConsentManager
 * then asks for ad consent, and only after that does AppHelper load a banner into
 * ad_view_container. On Android 13 and later it also asks for the notification permission when
 * that is not yet granted. The open_alerts button starts AlertListActivity.
 */
package com.zaltedex.essay_writing.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppHelper;
import app.util.ConsentManager;

import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.alerts.AlertListActivity;

/**
 * The launcher: sets up notifications, the topic subscription, ad consent and the banner, and opens
 * the alert list.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // One helper instance serves the channel, the topic subscription and the banner, so all
        // three use this activity as their context.
        AppHelper appHelper = new AppHelper(this);
        appHelper.createNotificationChannel();
        appHelper.subscribeToTopic(this, getString(R.string.topic_firebase_msg));
        new ConsentManager(this).requestConsent();
        // The banner goes into the ad_view_container view from the layout, and its unit id comes
        // from resources.
        appHelper.showBannerAd(this, findViewById(R.id.ad_view_container), getString(R.string.ad_unit_id));
        // The messaging service posts notifications only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
        // Each click starts a new AlertListActivity on top of this one.
        findViewById(R.id.open_alerts).setOnClickListener(v -> startActivity(new Intent(this, AlertListActivity.class)));
    }
}
