/*
 * A LinearLayout that shows and hides itself by sliding up from, or down to, the bottom of a
 * RelativeLayout parent, over a duration read from styled attributes. setOpen records the new
 * state and, when opening, pins the panel to the parent's bottom edge. It then builds an
 * AnimationSet holding a translate and, on close, the fade loaded in the constructor. An animated
 * close leaves hiding to the shared listener, which sets the view GONE once the slide ends. A
 * close without animation, or while no part of the panel is on screen, hides it at once.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// sliding panel
public class SlidingPanel extends LinearLayout {

	/**
	 * Length of the slide in milliseconds; the constructor replaces it with the styled
	 * slideDuration value.
	 */
	private int duration = 300;
	/**
	 * The last requested state; setOpen does nothing when asked for the state already held, so a
	 * repeated call starts no second animation.
	 */
	private boolean open = false;
	/**
	 * Loaded once in the constructor and reused by every animated close.
	 */
	private Animation fadeAnimation = null;
  	
   	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray must be recycled once its values are read.
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// The styled duration, with 300 ms when it is not set.
		this.duration = a.getInt(R.styleable.SlidingPanel_slideDuration, 300);
		a.recycle();
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	/**
	 * getLocalVisibleRect returns false when no part of the panel is on screen, and a close then
	 * skips the slide and hides the panel directly.
	 */
	public final void setOpen(boolean bVisible, boolean animate) {
	    if (bVisible != this.open) { 
	    	Rect viewRect = new Rect();
	    	boolean bView = this.getLocalVisibleRect(viewRect);
	        Animation a = null;
	        AnimationSet aset = new AnimationSet(true);
	        this.open = bVisible;
	        if (bVisible) {         //opening
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
	        	this.setLayoutParams(params);
	            // A close slide still running would hide the panel when it ends.
	            this.clearAnimation();
	            this.setVisibility(View.VISIBLE);
	            // Starts one panel height below its resting place, using the height from the last
	            // layout pass.
	            if (animate)
	            	a = new TranslateAnimation(0, 0, this.getHeight(), 0); // slide up
	        }
	        else {                  //closing
	        	if (animate && bView == true) {
		            a = new TranslateAnimation(0, 0, 0, this.getHeight()); // slide down
		            // Only the animated close gets the listener, and the fade runs alongside the
		            // slide in the same set.
		            a.setAnimationListener(animationListener);
		            aset.addAnimation(fadeAnimation);
	        	}
	            else
	            	this.setVisibility(View.GONE);
	        }
	        // a stays null when animate is false or a panel that is off screen is closed, so no
	        // set is started then. The set was built with shareInterpolator true, so the duration
	        // and interpolator apply to every child.
	        if (animate == true && a != null) {
	        	aset.addAnimation(a);
	            aset.setDuration(this.duration);
	            aset.setInterpolator(new AccelerateInterpolator(1.0f));
	            this.startAnimation(aset);
	        }
	    }
	}

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Hiding waits for the slide to finish, so the panel stays drawn while it moves.
			SlidingPanel.this.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};

	/**
	 * Parcelable state holding one int after the base view state; writeToParcel and the Parcel
	 * constructor must keep savedValue in the same order after the superclass data.
	 */
	static class SavedState extends BaseSavedState {
		int savedValue;

		private SavedState(Parcel in) {
		  super(in);
		  savedValue = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		  super.writeToParcel(dest, flags);
		  dest.writeInt(savedValue);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public SavedState createFromParcel(Parcel in) {
			  return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
			  return new SavedState[size];
			}
		};
	}
}
