package com.mivorio.dev86290.app230693;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Run on UI thread, calls View.startAnimation (which requires being run on UI thread)
 */
final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation anim;

	public AnimationStarter(View v, Animation a) {
		viewRef = new WeakReference(v);
		anim = a;
	}

	/**
	 * Does nothing if the view was collected, is GONE, or the animation is null.
	 */
	@Override
	public final void run() {
		View view = (View)viewRef.get();
		if (view != null && anim != null) {
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(anim);
			}
		}
	}
}
