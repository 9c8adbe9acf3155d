package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * The screens' ad life-cycle: attaches the AdMob banner to a screen's contentLayout, with an
 * AdViewListener that hides it and hands it to an AdFallbackManager when no ad comes, asks for an
 * ad when the screen starts or resumes, and forwards the life-cycle to the fallback banners.
 * The current banner is the one of the screen last created or resumed. LifecycleHooks and
 * StartupHelper delegate here.
 */
final class AdHelper {
    private static WeakReference<AdView> current = new WeakReference<AdView>(null);
    private static boolean requested;

    private AdHelper() {
    }

    /** Adds the banner once per content layout; a screen without one has no banner. */
    static void attach(Activity activity, LinearLayout contentLayout) {
        if (contentLayout != null && contentLayout.findViewById(R.id.ad_banner) == null) {
            AdView banner = new AdView(activity);
            banner.setId(R.id.ad_banner);
            AdFallbackManager fallback = new AdFallbackManager();
            // The listener holds the fallback weakly: the banner keeps it alive.
            banner.setTag(fallback);
            banner.setAdListener(new AdViewListener(banner, R.id.ad_banner, fallback));
            contentLayout.addView(banner, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        select(activity.findViewById(R.id.ad_banner));
    }

    static void start() {
        request();
    }

    static void resume(Activity activity) {
        AdFallbackManager.resetAll();
        select(activity.findViewById(R.id.ad_banner));
        request();
    }

    static void pause() {
        AdFallbackManager.releaseAll();
    }

    /** The next start or resume asks for a fresh ad. */
    static void stopRefresh() {
        requested = false;
    }

    static void stop() {
        AdFallbackManager.clearAll();
    }

    static void onBackPressed(Activity activity) {
        View banner = activity.findViewById(R.id.ad_banner);
        if (banner instanceof AdView) {
            ((AdView) banner).destroy();
            if (banner == current.get()) {
                select(null);
            }
        }
    }

    private static void select(View banner) {
        if (banner != current.get()) {
            current = new WeakReference<AdView>(banner instanceof AdView ? (AdView) banner : null);
            requested = false;
        }
    }

    private static void request() {
        AdView banner = current.get();
        if (banner != null && !requested) {
            requested = true;
            banner.loadAd();
        }
    }
}
