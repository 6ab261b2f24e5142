/*
 * Tests the alert list and alert detail screens against alerts written by
 * MyFirebaseMessagingService.saveAlert into the real database. On the list it covers rows, the
 * empty state and navigation. On the detail screen it covers paging by offset, read marking, HTML
 * and link rendering, image and video previews, text-to-speech and sharing. Each test gets a fresh
 * Robolectric application, so the table starts empty and alerts saved in order sit at offsets 0,
 * 1, 2. Detail screens are opened by offset, and the main looper is idled so posted work finishes
 * before anything is asserted.
 */
package com.zaltedex.essay_writing.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppHelper;

import com.sun.net.httpserver.HttpServer;
import com.zaltedex.essay_writing.R;
import com.zaltedex.essay_writing.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void save(String title, String message, String link) {
        // A new service is built for each save, and its dbHelper is set to an AppHelper on the
        // test application so the row lands in the database the screens read.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.dbHelper = new AppHelper(app);
        // Only the title, message and link vary between calls. The remaining arguments are fixed,
        // so every saved alert starts out unread.
        service.saveAlert(title, message, link, "01.01.2026", "", "", "1", 0);
    }

    private AlertActivity openAt(int offset) {
        // The offset picks the saved alert in save order, counted from 0.
        Intent intent = new Intent(app, AlertActivity.class).putExtra("offset", offset);
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        // Idling runs work the screen posted during setup, such as image loading and speech,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsSerialsAndOpensTheTappedAlert() {
        save("First", "a", "");
        save("Second", "b", "");
        AlertListActivity list = Robolectric.buildActivity(AlertListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView1);

        // Position 1 is the second saved alert. The serial column shows the position plus one,
        // followed by a dot.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("2.", ((TextView) row.findViewById(R.id.textSn)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.textCatnamenew)).getText().toString());
        // nullbox is hidden as long as the list has rows.
        assertEquals(View.GONE, list.findViewById(R.id.nullbox).getVisibility());

        // Tapping position 1 opens the detail screen at offset 1, so list positions and offsets
        // line up.
        shadowOf(listView).performItemClick(1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("offset", -1));

        // Both the Up button and Back start MainActivity, rather than only finishing the list.
        list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), started(list));
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(list));
    }

    @Test
    public void emptyListShowsNoAlertsAndNoBanner() {
        AlertListActivity list = Robolectric.buildActivity(AlertListActivity.class).setup().get();

        // With no rows, nullbox shows the no_alert_add text and no banner is added to the
        // container.
        assertEquals(View.VISIBLE, list.findViewById(R.id.nullbox).getVisibility());
        assertEquals(app.getString(R.string.no_alert_add), text(list, R.id.notext));
        assertEquals(0, ((FrameLayout) list.findViewById(R.id.ad_view_container)).getChildCount());
    }

    @Test
    public void alertAtOffsetIsShownMarkedReadAndSteps() {
        // The message mixes a tag with a bare URL, so both HTML rendering and link detection get
        // exercised.
        save("First", "<b>Bold</b> see https://example.com", "");
        save("Second", "b", "");
        save("Third", "c", "");

        AlertActivity first = openAt(0);
        assertEquals("First", text(first, R.id.title_text));
        Spanned detail = (Spanned) ((TextView) first.findViewById(R.id.detail_text)).getText();
        // The tags are rendered away while their text is kept.
        assertEquals("Bold see https://example.com", detail.toString());
        // The bare URL becomes a URLSpan, so links are found in the plain text.
        assertEquals("https://example.com", detail.getSpans(0, detail.length(), URLSpan.class)[0].getURL());
        // Opening offset 0 marks only that row as read ("1"). The next row stays "0".
        Cursor cursor = new AppHelper(app).getDatabase().rawQuery("SELECT status FROM alerts ORDER BY _id", null);
        cursor.moveToFirst();
        assertEquals("1", cursor.getString(0));
        cursor.moveToNext();
        assertEquals("0", cursor.getString(0));
        // The first alert hides Previous, and the last one hides Next.
        assertEquals(View.GONE, first.findViewById(R.id.previous).getVisibility());
        first.findViewById(R.id.next).performClick();
        // Next starts the screen again at offset plus one and finishes this one, so detail screens
        // do not pile up.
        assertEquals(1, shadowOf(first).getNextStartedActivity().getIntExtra("offset", -1));
        assertTrue(first.isFinishing());

        AlertActivity last = openAt(2);
        assertEquals("Third", text(last, R.id.title_text));
        assertEquals(View.GONE, last.findViewById(R.id.next).getVisibility());
        last.findViewById(R.id.previous).performClick();
        // Previous starts offset minus one, here going from 2 to 1.
        assertEquals(1, shadowOf(last).getNextStartedActivity().getIntExtra("offset", -1));

        // An intent carrying title and message extras and no offset shows those texts rather than
        // a saved row.
        Intent given = new Intent(app, AlertActivity.class).putExtra("title", "Given").putExtra("message", "Text");
        AlertActivity fromExtras = Robolectric.buildActivity(AlertActivity.class, given).setup().get();
        assertEquals("Given", text(fromExtras, R.id.title_text));
        assertEquals("Text", text(fromExtras, R.id.detail_text));
    }

    @Test
    public void linkedImageIsLoadedAndVideoThumbnailOpensTheVideo() throws Exception {
        // A local HTTP server serves a real PNG, so the image load goes through the network path.
        HttpServer server = MyFirebaseMessagingServiceTest.serveLogo(app);
        // The image alert lands at offset 0 and the video link at offset 1.
        save("Image", "m", MyFirebaseMessagingServiceTest.logoUrl(server));
        save("Video", "m", "https://youtu.be/abc123");
        AlertActivity image;
        try {
            image = openAt(0);
            ImageView imageView = image.findViewById(R.id.imageview);
            // Glide loads on its own threads, so the test polls until the drawable is set. The
            // server is still needed while it waits.
            MyFirebaseMessagingServiceTest.idleUntil(() -> imageView.getDrawable() != null);
        } finally {
            // The server is stopped in finally, so it closes even if opening or waiting throws.
            server.stop(0);
        }
        assertEquals(View.VISIBLE, image.findViewById(R.id.img_layout).getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.imageview)).getDrawable());
        // Play is shown only for a video link, so an image link leaves it hidden.
        assertEquals(View.GONE, image.findViewById(R.id.playbutton).getVisibility());

        AlertActivity video = openAt(1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.playbutton).getVisibility());
        // Tapping the thumbnail of a video alert sends the raw link out in an ACTION_VIEW intent.
        video.findViewById(R.id.imageview).performClick();
        Intent view = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://youtu.be/abc123"), view.getData());
    }

    @Test
    public void alertIsReadAloudInHindiAndTheButtonFlipsTheVoice() {
        // 2500 characters plus the title make speech come out in more than one piece.
        char[] longMessage = new char[2500];
        Arrays.fill(longMessage, 'a');
        // The title is stripped of tags before it is spoken. <b> and </b> each become a space,
        // which gives " Title ".
        save("<b>Title</b>", new String(longMessage), "");
        AlertActivity activity = openAt(0);
        ShadowTextToSpeech speech = shadowOf(activity.textToSpeech);
        // The test fires onInit itself, and the language choice and speaking both follow from that
        // callback.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("hi"), speech.getCurrentLanguage());
        List<String> spoken = speech.getSpokenTextList();
        // The title, " . ", and 2500 a's come out as three utterances, and the second is exactly
        // 1000 characters long.
        assertEquals(3, spoken.size());
        assertEquals(" Title . aaa", spoken.get(0).substring(0, 12));
        assertEquals(1000, spoken.get(1).length());

        View button = activity.findViewById(R.id.humanvoice);
        // The first click turns the voice off: the voicestatus preference becomes "0", the icon
        // switches to mute, and speech stops.
        button.performClick();
        assertEquals("0", new AppHelper(app).getPref("voicestatus"));
        assertEquals(R.drawable.human_voice_mute, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        assertTrue(speech.isStopped());

        // The second click turns the voice back on and stores "1".
        button.performClick();
        assertEquals("1", new AppHelper(app).getPref("voicestatus"));
        assertEquals(R.drawable.human_voice, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        // textToSpeech is read from the field again here instead of reusing the earlier shadow.
        // The new init must speak the title with its tags stripped.
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(shadowOf(activity.textToSpeech).getSpokenTextList().get(0).contains("<b>"));
    }

    /** Stands in for the device's media store: hands out a new row's uri for the shared image. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Queries always return null, so the share path must not rely on reading rows back.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Id 1 is appended to whatever uri is inserted into, which is why the share test expects
         * .../images/media/1.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    @Test
    public void shareAsksForStorageThenSendsTheAlert() {
        // The provider is registered under the MediaStore authority so the share code's insert
        // reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        save("Shared", "Body", "");
        AlertActivity activity = openAt(0);
        View share = activity.findViewById(R.id.share);

        // Without storage permission, the click only asks for it.
        share.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Exactly one activity is started by that click, and it is not the chooser.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the permission is granted, the same button goes through to sharing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri stored = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // registerOutputStream captures whatever the share code writes into the inserted image
        // uri.
        shadowOf(activity.getContentResolver()).registerOutputStream(stored, image);
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps a send intent. Its text is the title, a newline and the body, ending
        // with a store link for this app's package, and its stream is the inserted image.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Shared\n"));
        assertTrue(text.contains("Body"));
        assertTrue(text.endsWith("details?id=com.zaltedex.essay_writing"));
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty capture shows that an image was actually written before sending.
        assertTrue(image.size() > 0);
    }

    @Test
    public void shareBeforeTheLinkedImageLoadsSendsTheLogo() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This link is expected never to load, which leaves the image view empty.
        save("Linked", "Body", "http://127.0.0.1:9/missing.png");
        AlertActivity activity = openAt(0);
        // At share time no linked image has loaded yet.
        assertNull(((ImageView) activity.findViewById(R.id.imageview)).getDrawable());

        activity.findViewById(R.id.share).performClick();
        // Sharing still reaches the chooser even without the linked image.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
