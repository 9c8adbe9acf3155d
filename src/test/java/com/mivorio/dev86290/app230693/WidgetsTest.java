/*
 * Exercises the app's custom widgets the way their callers drive them, each test on a fresh
 * Robolectric activity. Covered are the panel's open and close, the touch image view's fit, tap,
 * drag and pinch, the icon loader's queue and thread, banner show rules, view replacement and ad
 * fallback. Touch input is synthesized by touch and pinch. Internal state is read through
 * package-visible fields such as imageMatrix, queue and loaderThread, and one private static field
 * through reflection.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widgets, used the way their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The id TestBanner reports and the banner tests give their ViewStubs, so show can find the
     * stub.
     */
    private static final int STUB_ID = 4242;

    /** An enabled banner over a plain layout, to drive BannerView's own show rules. */
    static final class TestBanner extends BannerView {
        /**
         * Counts onViewInflated calls, so tests can check that the layout was inflated once or not
         * at all.
         */
        int inflated;

        @Override protected int getLayoutResId() { return R.layout.actionbar_indeterminate_progress; }
        @Override protected int getViewStubId() { return STUB_ID; }
        @Override protected boolean isEnabled() { return true; }
        @Override protected boolean onViewInflated(View view) { inflated++; return true; }
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs all work posted to the main looper, which the layout passes and view callbacks here
        // depend on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidingPanelOpensDockedAndClosesWithSlideAndFadeOfStyledDuration() {
        Activity activity = activity();
        RelativeLayout root = new RelativeLayout(activity);
        SlidingPanel panel = new SlidingPanel(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.slideDuration, "120").build());
        TextView text = new TextView(activity);
        text.setMinHeight(100);
        panel.addView(text);
        // The panel starts gone, so opening it must make it visible.
        panel.setVisibility(View.GONE);
        root.addView(panel);
        activity.setContentView(root);
        idle();

        // An unanimated open shows the panel at once, starts no animation and docks it to the
        // parent's bottom through its RelativeLayout params.
        panel.setOpen(true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull(panel.getAnimation());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        idle();

        // An animated close runs a set of two animations, a fade first, for 120 ms and keeps the
        // panel visible until idling a second runs it out and hides it.
        panel.setOpen(false, true);
        AnimationSet set = (AnimationSet) panel.getAnimation();
        assertEquals(120, set.getDuration());
        assertTrue(set.getAnimations().get(0) instanceof AlphaAnimation);
        assertEquals(2, set.getAnimations().size());
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        // Closing a panel that is already closed starts no animation.
        panel.setOpen(false, true);
        assertNull(panel.getAnimation());
        // An animated open builds a new animation set rather than reusing the close one.
        panel.setOpen(true, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getAnimation() != set);
        panel.clearAnimation();
        // With the animation cleared, an unanimated close hides the panel at once and leaves no
        // animation.
        panel.setOpen(false, false);
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(panel.getAnimation());
    }

    /**
     * Builds a finger event with one pointer per x value, ids from 0 and every y at 300; the
     * action may carry a pointer index shifted by 8 bits, as pinch passes.
     */
    private static MotionEvent touch(int action, long time, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        return MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void touchImageViewFitsTapsAndClampsPinch() {
        Activity activity = activity();
        TouchImageView view = new TouchImageView(activity, null);
        // A 1200 by 800 bitmap in a 600 by 600 view fits its width at scale 0.5, giving 600 by 400
        // content offset (600 - 400) / 2 = 100 from the top.
        view.setImageBitmap(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888));
        int spec = MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        float[] values = new float[9];
        view.imageMatrix.getValues(values);
        assertEquals(0.5f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(100f, values[Matrix.MTRANS_Y], 0.001f);
        assertEquals(400f, view.contentHeight, 0.001f);
        // At fit width there is no horizontal room to scroll.
        assertFalse(view.canScrollHorizontally(1));

        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        // A down and an up 3 px apart within 50 ms count as a tap: one click, and the scale stays
        // 0.5.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 103));
        assertEquals(1, clicks[0]);
        view.imageMatrix.getValues(values);
        assertEquals(0.5f, values[Matrix.MSCALE_X], 0.001f);
        // A 60 px drag is not a click, and the left edge is not pulled right of the view's edge.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 160));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 160));
        assertEquals(1, clicks[0]);
        view.imageMatrix.getValues(values);
        assertTrue(values[Matrix.MTRANS_X] <= 0f);

        long time = pinch(view, 300);
        assertEquals(view.maxZoom, view.currentZoom, 0.001f);
        view.imageMatrix.getValues(values);
        // Zoom stops at maxZoom, with a matrix scale of 1.5, three times the fit scale of 0.5.
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.001f);
        // the zoomed image pans toward its far edge after the fingers are lifted
        float left = values[Matrix.MTRANS_X];
        // At scale 1.5 the image is 1800 px wide in a 600 px view, so it steps right when the left
        // edge is at least 100 px beyond the view's, otherwise left; the offset must move by
        // exactly that step.
        float step = left <= -100 ? 100 : -100;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, time += 10, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, time += 10, 300 + step));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, time + 10, 300 + step));
        view.imageMatrix.getValues(values);
        assertEquals(left + step, values[Matrix.MTRANS_X], 0.001f);

        TouchImageView fromResource = new TouchImageView(activity, null);
        fromResource.setImageResource(R.drawable.icon_photos);
        fromResource.measure(spec, spec);
        // A resource image pinched the same way ends at zoom 3.
        pinch(fromResource, 0);
        assertEquals(3f, fromResource.currentZoom, 0.001f);
    }

    /** Two fingers spread apart and lifted; returns the time of the last event. */
    private static long pinch(TouchImageView view, long time) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, time, 250));
        // The second finger goes down as pointer index 1 at x 350, beside the first at 250.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), time += 10, 250, 350));
        // The fingers spread evenly around x 300, from 200 to 1200 px apart in steps of 100 px,
        // far past the zoom limit.
        for (float half = 100; half <= 600; half += 50) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, time += 10, 300 - half, 300 + half));
        }
        // The second finger lifts first, then the first, ending the gesture.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), time += 10, -300, 900));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, time += 10, -300));
        return time;
    }

    @Test
    public void iconLoaderDeliversEachIconToTheViewStillShowingItsIndex() throws Exception {
        Activity activity = activity();
        LruDrawableCache cache = new LruDrawableCache(activity);
        IconLoader loader = new IconLoader(cache, activity);
        ImageView wanted = new ImageView(activity);
        // Each view's tag holds the icon index it still shows; a drawable is only set while the
        // tag matches, so reused, tagged 3 but asked for 2, stays empty.
        wanted.setTag(1);
        ImageView reused = new ImageView(activity);
        reused.setTag(3);
        int[] outOfRange = {0};
        loader.queue.add(request(loader, 1, new ImageViewCallback(wanted, 1)));
        loader.queue.add(request(loader, 2, new ImageViewCallback(reused, 2)));
        // Index 99 is outside the icons, so its callback never runs and nothing is cached for it.
        loader.queue.add(request(loader, 99, dr -> outOfRange[0]++));
        loader.loaderThread.start();
        // Joining waits until the thread has worked through the queue and ended; idle then
        // delivers the results posted to the main looper.
        loader.loaderThread.join();
        idle();

        assertNotNull(wanted.getDrawable());
        assertNull(wanted.getTag());
        assertNull(reused.getDrawable());
        assertEquals(0, outOfRange[0]);
        assertTrue(cache.hasDrawable(2));
        assertFalse(cache.hasDrawable(99));

        ImageView again = new ImageView(activity);
        again.setTag(1);
        loader.queue.add(request(loader, 1, new ImageViewCallback(again, 1)));
        // This time loaderTask runs on the test thread, serving the same index again.
        loader.loaderTask.run();
        idle();
        assertNotNull(again.getDrawable());

        // a recycled array is obtained afresh for the next request
        loader.recycleArray();
        ImageView afterRecycle = new ImageView(activity);
        afterRecycle.setTag(0);
        loader.queue.add(request(loader, 0, new ImageViewCallback(afterRecycle, 0)));
        loader.loaderTask.run();
        idle();
        assertNotNull(afterRecycle.getDrawable());
    }

    /**
     * Builds a request bound to the loader, carrying the icon index and the callback that receives
     * its drawable.
     */
    private static IconRequest request(IconLoader loader, int index, DrawableCallback callback) {
        IconRequest request = new IconRequest(loader);
        request.iconIndex = index;
        request.callback = callback;
        return request;
    }

    @Test
    public void bannerShowsInItsStubOnlyOnLargeScreensAndOnce() {
        Activity small = activity();
        ViewStub smallStub = new ViewStub(small);
        smallStub.setId(STUB_ID);
        small.setContentView(smallStub);
        TestBanner banner = new TestBanner();
        // Under the default qualifiers show refuses: the stub stays gone and nothing is inflated.
        assertFalse(banner.show(small));
        assertEquals(View.GONE, smallStub.getVisibility());
        assertEquals(0, banner.inflated);

        // h800dp gives the next activity a screen large enough for the banner.
        RuntimeEnvironment.setQualifiers("h800dp");
        Activity large = activity();
        LinearLayout root = new LinearLayout(large);
        ViewStub stub = new ViewStub(large);
        stub.setId(STUB_ID);
        root.addView(stub);
        large.setContentView(root);
        assertTrue(banner.show(large));
        assertEquals(1, banner.inflated);
        View shown = root.getChildAt(0);
        // The inflated view's minimum height is 50 dp converted to pixels and rounded, density ×
        // 50 + 0.5 truncated.
        assertEquals((int) (large.getResources().getDisplayMetrics().density * 50f + 0.5f),
                shown.getMinimumHeight());
        // A second show on the same banner returns false, so the banner appears only once.
        assertFalse(banner.show(large));
    }

    @Test
    public void animatedBannerSlidesAwayAfterTwentySecondsOnSmallScreens() {
        Activity activity = activity();
        LinearLayout group = new LinearLayout(activity);
        activity.setContentView(group);
        // showAnimated adds the banner straight into the given group, with no stub needed.
        assertTrue(new TestBanner().showAnimated(activity, group, Direction.DOWN));
        View view = group.getChildAt(0);
        // At 19 seconds the banner is still visible with no animation; by 21 seconds it has slid
        // away and is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(view.getAnimation());
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void viewReplacerKeepsThePlaceAndParentParams() {
        Activity activity = activity();
        LinearLayout parent = new LinearLayout(activity);
        View old = new View(activity);
        parent.addView(new View(activity));
        parent.addView(old);
        parent.addView(new View(activity));
        // Replaces the middle of three children with an inflated row layout.
        View replaced = ViewReplacer.replaceView(old, R.layout.podcast_list_row_podcast3412);
        assertEquals(3, parent.getChildCount());
        // The new view takes the old one's index, gets LinearLayout params, and the old view is
        // detached.
        assertSame(replaced, parent.getChildAt(1));
        assertNull(old.getParent());
        assertTrue(replaced.getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertNotNull(replaced.findViewById(R.id.play_marker));
        // A null view gives back null.
        assertNull(ViewReplacer.replaceView(null, R.layout.podcast_list_row_podcast3412));
    }

    @Test
    public void adFallbackAdvancesOncePerFailureAndResetsOnAnAd() throws Exception {
        // currentIndex is private and static, so it is read by reflection with a null receiver,
        // and its value carries across instances and tests.
        Field index = AdFallbackManager.class.getDeclaredField("currentIndex");
        index.setAccessible(true);
        AdFallbackManager manager = new AdFallbackManager();
        // A first onAdReceived resets the static index left by any earlier use.
        manager.onAdReceived();
        ViewGroup parent = new LinearLayout(activity());
        View failed = new View(parent.getContext());
        parent.addView(failed);
        manager.onAdFailed(failed);
        manager.onAdFailed(failed);
        // Two failures move the index to 2, and the failed view stays in its parent.
        assertEquals(2, index.getInt(null));
        assertSame(failed, parent.getChildAt(0));
        manager.onAdFailed(null);
        // A failure with a null view does not advance the index.
        assertEquals(2, index.getInt(null));
        manager.onAdReceived();
        // An ad arriving resets the index to 0.
        assertEquals(0, index.getInt(null));
    }
}
