/*
 * Base for banner views whose subclasses supply the layout, the ViewStub id, an enabled flag and a
 * hook that runs after inflation. show inflates the layout into the activity's stub on large
 * screens only, gives it a 50dp minimum height, and hides the stub when nothing is displayed.
 * showAnimated instead inflates a detached view, adds it to a given ViewGroup and, on small
 * screens, schedules a 500 ms slide out of view after 20 seconds.
 */
package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class BannerView {
    boolean shown;
    AdFallbackHandler fallbackHandler;

    public BannerView() {
        this.shown = false;
    }

    /**
     * Returns null when the banner is disabled, the inflater is null or inflation yields nothing;
     * the boolean from onViewInflated is ignored here.
     */
    public View createView(final LayoutInflater layoutInflater) {
        View view = null;
        final int layoutResId = this.getLayoutResId();
        if (this.isEnabled() && layoutInflater != null) {
            view = layoutInflater.inflate(layoutResId, null);
            if (view != null) {
                this.onViewInflated(view);
            }
        }
        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract int getViewStubId();

    protected abstract boolean isEnabled();

    public boolean show(final Activity activity) {
        boolean displayed = false;
        if (this.isEnabled() && activity != null) {
            final ViewStub viewStub = (ViewStub) activity.findViewById(this.getViewStubId());
            if (activity != null && viewStub != null) {
                if (ScreenSizeUtils.isLargeScreen(activity)) {
                    float density;
                    if (activity != null) {
                        density = activity.getResources().getDisplayMetrics().density;
                    }
                    else {
                        density = 1.0f;
                    }
                    // Converts 50dp to pixels with rounding: density 1.5 gives 75.5, truncated to
                    // 75, and density 2 gives 100.5, truncated to 100.
                    final int minHeight = (int)(density * 50.0f + 0.5f);
                    viewStub.setLayoutResource(this.getLayoutResId());
                    // NO_ID leaves the inflated root with the id from its own layout instead of
                    // assigning a new one.
                    viewStub.setInflatedId(View.NO_ID);
                    final View inflated = viewStub.inflate();
                    if (inflated != null) {
                        if (minHeight > 0) {
                            inflated.setMinimumHeight(minHeight);
                        }
                        displayed = this.onViewInflated(inflated);
                    }
                    else {
                        displayed = false;
                    }
                }
                // Also reached on screens that are not large, where nothing is inflated, so the
                // stub is set to GONE and false is returned.
                if (!displayed) {
                    viewStub.setVisibility(View.GONE);
                }
            }
        }
        return displayed;
    }

    public boolean showAnimated(final Activity activity, final ViewGroup viewGroup, final Direction direction) {
        if (activity != null && viewGroup != null) {
            final View view = this.createView(activity.getLayoutInflater());
            if (view != null) {
                viewGroup.addView(view);
                // A null direction makes this switch throw NullPointerException.
                switch (direction) {
                    case UP:
                        if (PhoneUtils.isSmallScreen(activity)) {
                            // The Handler binds to the calling thread's Looper, so the delayed
                            // animation start runs on that thread.
                            final Handler handler = new Handler();
                            // Slides from the view's own position to one full height upward; the
                            // DOWN case is identical except that its target is +1, one height
                            // downward.
                            final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                            animation.setDuration(500L);
                            animation.setInterpolator(new AccelerateInterpolator(1.0f));
                            animation.setAnimationListener(new ViewAnimationListener(view));
                            handler.postDelayed(new AnimationStarter(view, animation), 20000L);
                        }
                        break;
                    case DOWN:
                        if (PhoneUtils.isSmallScreen(activity)) {
                            final Handler handler = new Handler();
                            final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                            animation.setDuration(500L);
                            animation.setInterpolator(new AccelerateInterpolator(1.0f));
                            animation.setAnimationListener(new ViewAnimationListener(view));
                            handler.postDelayed(new AnimationStarter(view, animation), 20000L);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                // True whenever a view was created and added, whatever the direction or screen
                // size.
                return true;
            }
        }
        return false;
    }

    protected abstract boolean onViewInflated(final View view);
}
