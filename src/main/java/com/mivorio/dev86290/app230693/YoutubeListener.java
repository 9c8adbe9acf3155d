/*
 * Forwards each player event to Youtube37845.refresh, always passing true.
 */
package com.mivorio.dev86290.app230693;

final class YoutubeListener implements PlayerListener {

	final Youtube37845 youtube;

	YoutubeListener(Youtube37845 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void onEvent() {
		this.youtube.refresh(true);
	}

}
