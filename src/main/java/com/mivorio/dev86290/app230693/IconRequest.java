package com.mivorio.dev86290.app230693;

/**
 * Stores info for an icon request
 */
final class IconRequest {
	/**
	 * iconIndex is an index into the icon array. callback may be null, and delivery then skips
	 * it.
	 */
	IconRequest(IconLoader ldr) {
		owner = ldr;
	}

	final IconLoader owner;

	// Callback that receives the loaded icon
	public DrawableCallback callback;

	// Index of the icon in the icon array
	public int iconIndex;
}
