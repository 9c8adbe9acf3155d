/*
 * Pins down the small helpers the app leans on: CharRingBuffer's capacity and eviction, XmlUtils'
 * case-blind attribute lookup and readText's end position, and NetworkUtils.resolveUrl against a
 * feed URL. It also covers the Easing curve, the large-screen test, AudioFocusHelper's translation
 * of focus codes and the ordering of WeightedResolveInfo. Each test feeds fixed inputs and
 * compares them to exact expected outputs.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The helpers: their rules as the callers rely on them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void charRingBufferKeepsTheNewestCharsAcrossTheWrap() {
        CharRingBuffer buffer = new CharRingBuffer(5);
        // A requested size of 5 reports 8 free slots and a size of 2 reports 4, so capacity is
        // larger than the argument.
        assertEquals(8, buffer.remaining());
        for (char c : "abcdefghij".toCharArray()) {
            buffer.addLast(c);
        }
        // Ten chars go into eight slots, so the oldest two, a and b, are dropped and the newest
        // eight remain in order.
        assertEquals("cdefghij", buffer.toString());
        assertTrue(buffer.endsWith("hij"));
        assertTrue(buffer.endsWith(new char[] {'i', 'j'}));
        assertFalse(buffer.endsWith("gij"));
        assertEquals('c', buffer.removeFirst());
        buffer.addFirst('z');
        buffer.addFirst('y');
        // After removing c, seven chars remain. Adding z at the front fills the buffer, and adding
        // y to the full buffer drops the newest char j from the end.
        assertEquals("yzdefghi", buffer.toString());
        assertEquals('i', buffer.peekLast());

        CharRingBuffer empty = new CharRingBuffer(2);
        assertEquals(4, empty.remaining());
        // An empty buffer peeks as the '\0' char, but removeFirst on it throws.
        assertEquals('\0', empty.peekFirst());
        try {
            empty.removeFirst();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void xmlUtilsReadsTextAndAttributesIgnoringCase() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<rss><link Href=\"u\">text</link><next/></rss>"));
        parser.nextTag();
        // The first nextTag lands on rss and the second on link, so the lookups read link's
        // attributes.
        parser.nextTag();
        // The stored name Href matches a lookup for HREF; a missing name or a null name both
        // return an empty string, not null.
        assertEquals("u", XmlUtils.getAttributeValueIgnoreCase(parser, "HREF"));
        assertEquals("", XmlUtils.getAttributeValueIgnoreCase(parser, "rel"));
        assertEquals("", XmlUtils.getAttributeValueIgnoreCase(parser, null));
        assertEquals("text", XmlUtils.readText(parser));
        // readText returns the element text and leaves the parser on link's END_TAG, so the next
        // nextTag reaches the sibling element.
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("link", parser.getName());
        parser.nextTag();
        assertEquals("next", parser.getName());
    }

    @Test
    public void resolveUrlResolvesRelativeLinksAgainstTheFeed() {
        String feed = "https://feeds.example.org/show/rss.xml";
        // A bare file name resolves inside the feed's directory, and ../ climbs one level above
        // it.
        assertEquals("https://feeds.example.org/show/ep1.mp3", NetworkUtils.resolveUrl("ep1.mp3", feed));
        assertEquals("https://feeds.example.org/a.mp3", NetworkUtils.resolveUrl("../a.mp3", feed));
        // An absolute URL comes back unchanged, including its upper-case scheme. A null link, a
        // link with a space or an unparsable feed URL all give an empty string.
        assertEquals("RTSP://x", NetworkUtils.resolveUrl("RTSP://x", feed));
        assertEquals("", NetworkUtils.resolveUrl(null, feed));
        assertEquals("", NetworkUtils.resolveUrl("a b", feed));
        assertEquals("", NetworkUtils.resolveUrl("ep1.mp3", "not-a-url"));
    }

    @Test
    public void easingIsACubicEaseOut() {
        assertEquals(0f, Easing.interpolate(0f, 10f, 4f), 1e-5f);
        // For a cubic ease-out at half the duration (2 of 4), 1 - (1 - 0.5)^3 = 0.875 of the 10
        // change gives 8.75. The endpoints give 0 and 10.
        assertEquals(8.75f, Easing.interpolate(2f, 10f, 4f), 1e-5f);
        assertEquals(10f, Easing.interpolate(4f, 10f, 4f), 1e-5f);
    }

    @Test
    public void screenIsLargeAbove500PixelsHigh() {
        Activity small = Robolectric.buildActivity(Activity.class).setup().get();
        // The default test screen counts as small to both helpers, while a null context is treated
        // as large.
        assertFalse(ScreenSizeUtils.isLargeScreen(small));
        assertTrue(PhoneUtils.isSmallScreen(small.getApplicationContext()));
        assertTrue(ScreenSizeUtils.isLargeScreen(null));
        // Raising the screen height to 800 dp makes a newly built activity count as large.
        RuntimeEnvironment.setQualifiers("h800dp");
        assertTrue(ScreenSizeUtils.isLargeScreen(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void audioFocusChangesAreTranslated() {
        List<String> heard = new ArrayList<>();
        AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(),
                new AudioFocusListener() {
                    @Override public void onFocusGained() { heard.add("gained"); }
                    @Override public void onFocusLost(boolean canDuck) { heard.add("lost " + canDuck); }
                });
        // Five focus codes produce four callbacks: -3 reports a loss that may duck, -2 and -1
        // report losses that may not, 1 reports a gain and 2 produces nothing.
        for (int change : new int[] {-3, -2, -1, 1, 2}) {
            helper.onAudioFocusChange(change);
        }
        assertEquals(Arrays.asList("lost true", "lost false", "lost false", "gained"), heard);
        // Under Robolectric both the focus request and the abandon report success.
        assertTrue(helper.requestFocus(1));
        assertTrue(helper.abandonFocus());
    }

    @Test
    public void weightedTargetsSortHeaviestFirst() {
        List<WeightedResolveInfo> targets = new ArrayList<>();
        for (float weight : new float[] {0.5f, 2f, 0f, 1f}) {
            WeightedResolveInfo info = new WeightedResolveInfo(null, null);
            info.weight = weight;
            targets.add(info);
        }
        // compareTo orders targets by weight, heaviest first, so 0.5, 2, 0, 1 sorts to 2, 1, 0.5,
        // 0.
        Collections.sort(targets);
        float[] order = new float[4];
        for (int i = 0; i < 4; i++) {
            order[i] = targets.get(i).weight;
        }
        assertTrue(Arrays.equals(new float[] {2f, 1f, 0.5f, 0f}, order));
    }
}
