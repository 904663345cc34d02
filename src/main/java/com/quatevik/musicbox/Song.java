package com.quatevik.musicbox;

import java.io.Serializable;

/**
 * One song of the catalogue or of a couple's choices, as the server lists it.
 */
public class Song implements Serializable {
	private static final long serialVersionUID = 1L;
	String songTitle;
	String songArtist;
	String fileName;
	String songId;

	public Song() {
	}

	public Song(String songTitle, String songArtist, String fileName, String songId) {
		this.songTitle = songTitle;
		this.songArtist = songArtist;
		this.fileName = fileName;
		this.songId = songId;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public String getSongArtist() {
		return songArtist;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSongId() {
		return songId;
	}
}
