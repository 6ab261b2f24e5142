/*
 * Feeds data messages into MyFirebaseMessagingService.onMessageReceived and checks four things:
 * the rows written to the alerts table, the notifications posted on the app's channel, the intent
 * each notification opens, and image loading from a link. It also covers the silent removal task
 * and token storage. setUp grants the notification permission and creates the channel before the
 * service is built, and the notification checks rely on both. serveLogo, logoUrl and idleUntil are
 * also used by AlertScreensTest.
 */
package com.zaltedex.essay_writing.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import app.util.AppHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The channel has to exist before posting, since the posted notification must carry its
        // id.
        new AppHelper(app).createNotificationChannel();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = app.getSystemService(NotificationManager.class);
    }

    private void receive(String... keysAndValues) {
        // Only the data pairs matter to the service. The builder's argument is just the message's
        // recipient.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@fcm.googleapis.com");
        // Arguments alternate key then value. An odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(builder.build());
    }

    private Cursor rows() {
        // ORDER BY _id returns rows in the order they were received. moveToFirst lets column reads
        // start at once, and the count stays usable even when the cursor is empty.
        Cursor cursor = new AppHelper(app).getDatabase().rawQuery("SELECT * FROM alerts ORDER BY _id", null);
        cursor.moveToFirst();
        return cursor;
    }

    private static String column(Cursor cursor, String name) {
        // getColumnIndexOrThrow throws for a column name the table lacks, so a misspelled name
        // fails loudly.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    private Intent opened(Notification notification) {
        // contentIntent is a PendingIntent, and its shadow returns the intent it wraps.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageIsSavedAndPostedWithItsExtras() {
        // The first message fills every field, and the second sends only a title.
        receive("title", "Exam", "message", "Results out", "dated", "01.02.2026", "extras", "id_5,type_news", "notiid", "9");
        receive("title", "Undated");

        Cursor cursor = rows();
        assertEquals("Exam", column(cursor, "title"));
        assertEquals("01.02.2026", column(cursor, "dated"));
        // New alerts are stored unread, with status "0".
        assertEquals("0", column(cursor, "status"));
        assertEquals("9", column(cursor, "notiid"));
        // notiuniqueid counts up across messages, 0 and then 1. The notification ids used below
        // follow the same numbers.
        assertEquals("0", column(cursor, "notiuniqueid"));
        cursor.moveToNext();
        // A missing dated value is filled with today's date as dd.MM.yyyy, using English digits.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(new Date()), column(cursor, "dated"));
        assertEquals("1", column(cursor, "notiuniqueid"));

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.channel_id), notification.getChannelId());
        assertEquals("Exam", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Results out", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent intent = opened(notification);
        // By default the notification opens the alert list. The extras string id_5,type_news
        // arrives there as two extras.
        assertEquals(AlertListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("id"));
        assertEquals("news", intent.getStringExtra("type"));
    }

    @Test
    public void unsavedMessageOpensTheActivityItNames() {
        // With savedinfo false nothing is stored, and the named activity value leads the
        // notification to MainActivity.
        receive("title", "Quiz", "savedinfo", "false", "activity", "currentgk");

        assertEquals(0, rows().getCount());
        Intent intent = opened(shadowOf(notifications).getNotification(0));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Serves the app's logo as a PNG at /logo.png on 127.0.0.1. */
    static HttpServer serveLogo(Application app) throws IOException {
        byte[] png;
        // logoabc is read as raw bytes, so what is served is the drawable file itself.
        try (InputStream in = app.getResources().openRawResource(R.drawable.logoabc)) {
            png = in.readAllBytes();
        }
        // Port 0 makes the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            // The declared length equals the body length, so the client reads a fixed-length
            // response.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        return server;
    }

    static String logoUrl(HttpServer server) {
        // The port is read from the bound address, since the server was created with port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
    }

    /** Glide loads on its own threads and answers on the main looper. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after 20 seconds without failing and leaves the following assertions
        // to report the problem.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs callbacks posted to the main thread, and the short sleep gives background
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void linkedImageBecomesTheNotificationPicture() throws Exception {
        HttpServer server = serveLogo(app);
        try {
            receive("title", "Poster", "link", logoUrl(server));
            // The notification appears only once the image load finishes, so the test waits for
            // it.
            idleUntil(() -> shadowOf(notifications).size() > 0);
        } finally {
            server.stop(0);
        }
        Notification notification = shadowOf(notifications).getNotification(0);
        // The loaded bitmap is used both as the large icon and as the big picture.
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void unloadableLinkIsPostedWithoutAPicture() throws Exception {
        HttpServer server = serveLogo(app);
        try {
            // Only /logo.png has a context, so /missing.png gets a 404 from the server.
            receive("title", "Missing", "link", logoUrl(server).replace("logo.png", "missing.png"));
            idleUntil(() -> shadowOf(notifications).size() > 0);
        } finally {
            server.stop(0);
        }
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Missing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A failed load still posts the notification, just without a picture.
        assertEquals(null, notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void silentRemoveTaskCancelsTheStoredNotification() {
        // These two messages get notification ids 0 and 1, with notiid 8 and 7.
        receive("title", "Other", "notiid", "8");
        receive("title", "Old", "notiid", "7");
        // The silent removal for notiid 7 cancels notification 1 and deletes its row, and it posts
        // and stores nothing of its own.
        receive("silentinfo", "true", "task", "removenoti", "notiid", "7");

        assertNotNull(shadowOf(notifications).getNotification(0));
        assertEquals(null, shadowOf(notifications).getNotification(1));
        assertEquals(1, shadowOf(notifications).size());
        Cursor cursor = rows();
        assertEquals(1, cursor.getCount());
        assertEquals("8", column(cursor, "notiid"));
    }

    @Test
    public void newTokenIsStored() {
        // The new token is kept in the uid preference.
        service.onNewToken("token-1");

        assertEquals("token-1", new AppHelper(app).getPref("uid"));
    }
}
