/*
 * Each intent carrying a downloadNextSong extra downloads one song: the first row by rowid whose
 * file is still null goes into the app's files directory, its path is written back to the table,
 * and a notification is posted whose tap sends ACTION_PLAY with the song's url and title to the
 * receiver.
 */
package com.zenlelia.venus.dance_collection_bollywood.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenlelia.venus.dance_collection_bollywood.CommonMethods;
import com.zenlelia.venus.dance_collection_bollywood.Constants;

import java.io.File;

public class DownloadServices8 extends IntentService {
	public static final int NOTIFICATION_ID = 2;

	public DownloadServices8() {
		super("DownloadServices8");
	}

	protected void onHandleIntent(Intent intent) {
		if (intent.getStringExtra("downloadNextSong") == null)
			return;
		// Nothing to do once every song has a file.
		String[][] arrSongs = CommonMethods.querySongs(this, "file IS NULL");
		if (arrSongs.length == 0)
			return;
		String[] arrSong = arrSongs[0];
		// The local name is the url's last path segment, e.g. a url ending in ghoomar.mp3 gives
		// files/ghoomar.mp3.
		File fSong = new File(getFilesDir(), new File(arrSong[2]).getName());
		// On failure file stays null, so the next intent retries the same song.
		if (!CommonMethods.download(arrSong[2], fSong))
			return;
		CommonMethods.updateSongs(this, "UPDATE songs SET file = ? WHERE url = ?", fSong.getPath(), arrSong[2]);
		Intent iTap = new Intent(Constants.PACKAGE + ".ACTION_PLAY").putExtra("from", "downloadNotification")
				.putExtra("song_url", arrSong[2]).putExtra("song_title", arrSong[1]);
		CommonMethods.notify(this, NOTIFICATION_ID, arrSong[1], iTap);
	}
}
