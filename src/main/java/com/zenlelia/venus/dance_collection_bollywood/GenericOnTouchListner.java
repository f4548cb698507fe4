/*
 * Holds the single shared MediaPlayer: a down touch pauses it when playing and records a user
 * pause in Constants.bpausebtnClicked, otherwise resumes it. playNextSong steps through the song
 * table from the current URL, wrapping at both ends.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

public class GenericOnTouchListner implements View.OnTouchListener {
	public static MediaPlayer mediaPlayer;
	public static View view;

	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		// Other touch actions return false, so the event is not consumed.
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			Constants.bpausebtnClicked = true;
		} else
			playButtonClick(v);
		return true;
	}

	public static void playButtonClick(View v) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			Constants.bpausebtnClicked = false;
		}
	}

	public static void playNextSong(int iStep) {
		String[][] arrSongs = CommonMethods.querySongs(MainActivity.cContext, "1");
		for (int i = 0; i < arrSongs.length; i++)
			if (arrSongs[i][2].equals(Constants.strCurrentSong_URL)) {
				// Adding the length keeps the index non-negative for a step of -1: with 3 songs
				// and current index 0, (0 - 1 + 3) % 3 = 2, the last song; a current URL not in
				// the table plays nothing.
				MainActivity.PlaySong(arrSongs[(i + iStep + arrSongs.length) % arrSongs.length]);
				return;
			}
	}

	public static void playPreviousSong(View v) {
		playNextSong(-1);
	}
}
