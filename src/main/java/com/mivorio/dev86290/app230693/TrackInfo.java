package com.mivorio.dev86290.app230693;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about a track
 */
final class TrackInfo {
	final AudioPlayer owner;
	String title;
	String artist;

	// The list of track tags
	List tags;

	String album;
	String genre;
	/**
	 * Text fields start as empty strings and tags as an empty list, never null at construction.
	 */
	private TrackInfo(AudioPlayer player) {
		owner = player;
		title = "";
		artist = "";
		album = "";
		genre = "";
		tags = new ArrayList();
	}

	TrackInfo(AudioPlayer player, byte b) {
		this(player);
	}

}
