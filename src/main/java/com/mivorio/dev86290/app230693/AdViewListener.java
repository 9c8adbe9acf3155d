/*
 * Listens to an AdMob banner and reports each ad event to Analytics. A failed load also hides the
 * ad container found by id under the held view and passes that view to the fallback handler. Both
 * the view and the handler are held weakly, so a callback after either is collected only reports.
 * A click on a view using this listener opens a fixed web address. If no activity can open it, a
 * short error toast is shown.
 */
package com.mivorio.dev86290.app230693;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.ref.WeakReference;

public final class AdViewListener implements View.OnClickListener, AdListener {
	final WeakReference viewRef;
	final int id;
	final WeakReference listenerRef;

	public AdViewListener(View view, int id, AdFallbackHandler listener) {
		viewRef = new WeakReference(view);
		this.id = id;
		listenerRef = new WeakReference(listener);
	}

	@Override
	public final void onReceiveAd() {
		Analytics.reportAdMobReceived();
		AdFallbackHandler listener = (AdFallbackHandler)listenerRef.get();
		if (listener != null) {
			listener.onAdReceived();
		}
	}

	@Override
	public final void onFailedToReceiveAd(AdRequest.ErrorCode error) {
		if (viewRef != null) {
			View view = (View) viewRef.get();
			if (view != null) {
				View adContainerView = view.findViewById(id);
				if (adContainerView != null) {
					adContainerView.setVisibility(View.GONE);
				}
				AdFallbackHandler listener = (AdFallbackHandler)listenerRef.get();
				if (listener != null) {
					listener.onAdFailed(view);
				}
			}
		}
		// Reported even when the view or the handler has already been collected.
		Analytics.reportAdMobFailed();
	}

	@Override
	public final void onPresentScreen() {
		Analytics.reportAdMobClick();
	}

	@Override
	public final void onClick(View v) {
		Context context = v.getContext();
		if (context != null) {
			try {
				String buyAdvert = "http://www.appmaker.example";
				UrlUtils.openUrl(context, buyAdvert);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
