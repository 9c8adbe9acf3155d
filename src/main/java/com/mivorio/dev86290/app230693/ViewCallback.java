package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Implementers supply a preparation hook and a click hook.
 */
public interface ViewCallback {
	public abstract void onPrepare();
	public abstract void onViewClicked(View view);
}
