/*
 * Tests AppHelper's standalone helpers against the Robolectric application. It covers parsing an
 * extras string into intent extras, the rolling notification counter kept in preferences, tag
 * stripping, and HTML-to-Spanned rendering.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the push alert jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private final AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());

    @Test
    public void addExtrasSplitsPairsAndSkipsEmpty() {
        Intent intent = new Intent();
        // Items are split on commas, and each item is split at its underscore into a key and a
        // value, so id_5 becomes id=5.
        helper.addExtras("id_5,type_news", intent);
        assertEquals("5", intent.getStringExtra("id"));
        assertEquals("news", intent.getStringExtra("type"));

        Intent empty = new Intent();
        helper.addExtras("", empty);
        // An empty string adds nothing, so the intent keeps no extras bundle at all.
        assertEquals(null, empty.getExtras());
    }

    @Test
    public void nextNotificationIdCountsThenWrapsAfterOneThousand() {
        // The counter starts at 0 because Robolectric gives each test fresh preferences.
        assertEquals(0, helper.nextNotificationId("n"));
        assertEquals(1, helper.nextNotificationId("n"));
        // The counter is stored as a string preference. Setting it to 1001 shows that it is
        // returned once and then wraps back to 0.
        helper.setPref("n", "1001");
        assertEquals(1001, helper.nextNotificationId("n"));
        assertEquals(0, helper.nextNotificationId("n"));
    }

    @Test
    public void stripHtmlTurnsTagsAndEntitiesIntoSpaces() {
        // Each tag and the &nbsp; become one space each, giving " Hi" + " " + " " + "you". The
        // &gt; entity is left as it is.
        assertEquals(" Hi  you &gt;", helper.stripHtml("<b>Hi</b>&nbsp;you &gt;"));
        // A tag that spans a newline is still removed. Here <p\nclass>, &amp; and <br> each become
        // one space.
        assertEquals(" a  b", helper.stripHtml("<p\nclass>a&amp;<br>b"));
        assertEquals(null, helper.stripHtml(null));
    }

    @Test
    public void toSpannedRendersHtmlAndKeepsLineBreaks() {
        // The \n survives as a line break instead of being collapsed, as plain HTML parsing would
        // do.
        Spanned spanned = helper.toSpanned("<b>Bold</b>\nnext");
        assertEquals("Bold\nnext", spanned.toString());
        // Characters 0 to 4 cover "Bold", so the first span there must be the bold style.
        StyleSpan[] spans = spanned.getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
    }
}
