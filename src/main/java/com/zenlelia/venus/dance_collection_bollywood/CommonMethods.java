/*
 * Shared helpers for a local SQLite song table, for notifications whose taps and buttons go to
 * AudioPlayerBroadcastReceiver, for downloads and app updates, and for error alerts. Every
 * song-table call opens the database, creates the table if needed and closes it before returning,
 * so callers never hold a connection. Rows come back as {id, title, url, file} arrays in insertion
 * order. createSongInfoNotification reads MainActivity.cContext and Constants.strCurrentSong_URL,
 * so an activity must have been created and a song played first. An alert keeps
 * Constants.ERR_MSG_SHOWN true until it is dismissed.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenlelia.venus.dance_collection_bollywood.util.AudioPlayerBroadcastReceiver;

import java.io.*;
import java.net.URL;

public class CommonMethods {

	public static SQLiteDatabase openSongStore(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("songs.db", Context.MODE_PRIVATE, null);
		// url is UNIQUE, so a url names at most one row and ReemParser's INSERT OR IGNORE skips
		// repeats; file stays null until DownloadServices8 fills it in.
		db.execSQL("CREATE TABLE IF NOT EXISTS songs (id TEXT, title TEXT, url TEXT UNIQUE, file TEXT, type TEXT)");
		return db;
	}

	/**
	 * strWhere is joined into the SQL text as is; values go in arrArgs through ? placeholders, and
	 * "1" selects every row.
	 */
	public static String[][] querySongs(Context context, String strWhere, String... arrArgs) {
		try (SQLiteDatabase db = openSongStore(context);
				Cursor c = db.rawQuery("SELECT id, title, url, file FROM songs WHERE " + strWhere + " ORDER BY rowid", arrArgs)) {
			// Sized from the row count, so no match gives a zero-length array, not null; column j
			// follows the SELECT order, so 1 is title, 2 url and 3 file.
			String[][] arrSongs = new String[c.getCount()][4];
			for (int i = 0; c.moveToNext(); i++)
				for (int j = 0; j < 4; j++)
					arrSongs[i][j] = c.getString(j);
			return arrSongs;
		}
	}

	public static String[] getSongDetails(String strUrl, Context context) {
		String[][] arrSongs = querySongs(context, "url = ?", strUrl);
		// Null when the url is not stored.
		return arrSongs.length == 0 ? null : arrSongs[0];
	}

	public static PendingIntent toReceiver(Context context, Intent intent) {
		intent.setClass(context, AudioPlayerBroadcastReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means equal intents (same action and receiver
		// class; extras are not compared) share one PendingIntent whose extras are replaced, which
		// is how cancelAlarm's fresh RELOAD intent matches an alarm set elsewhere.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void updateSongs(Context context, String strSql, Object... arrArgs) {
		try (SQLiteDatabase db = openSongStore(context)) {
			db.execSQL(strSql, arrArgs);
		}
	}

	/**
	 * Each button's action is PACKAGE plus "." plus its label, e.g. "PAUSE" gives PACKAGE +
	 * ".PAUSE"; posting again under the same id replaces the earlier notification.
	 */
	public static void notify(Context context, int iId, String strTitle, Intent iTap, String... arrButtons) {
		Notification.Builder nb = new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(strTitle).setContentIntent(toReceiver(context, iTap));
		for (String strAction : arrButtons)
			nb.addAction(0, strAction, toReceiver(context, new Intent(Constants.PACKAGE + "." + strAction)));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(iId, nb.build());
	}

	public static void createSongInfoNotification() {
		Context c = MainActivity.cContext;
		String[] arrSong = getSongDetails(Constants.strCurrentSong_URL, c);
		Intent iTap = new Intent(Constants.PACKAGE + ".ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification")
				.putExtra("song_url", Constants.strCurrentSong_URL);
		// Falls back to the URL as title when the song is not in the table, as when
		// firePlayButtonTouch plays an unknown URL.
		notify(c, NotificationHelper.SONG_INFO_NOTIFICATION, arrSong == null ? Constants.strCurrentSong_URL : arrSong[1], iTap,
				"PREVIOUS", "PAUSE", "NEXT", "CLOSENOTI");
		Constants.bIsSongNoti = true;
	}

	/**
	 * Gives false on any IOException, possibly leaving a partly written file behind.
	 */
	public static boolean download(String strUrl, File file) {
		try (InputStream in = new URL(strUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] arrBuffer = new byte[8192];
			for (int n; (n = in.read(arrBuffer)) > 0;)
				out.write(arrBuffer, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void UpdateApp(final String strUrl, final Context context) {
		// Network access cannot run on the main thread, so the download runs on a new thread; the
		// installer opens only after a full download, and FLAG_ACTIVITY_NEW_TASK lets a
		// non-activity context start it.
		new Thread(new Runnable() {
			public void run() {
				File fApk = new File(context.getExternalCacheDir(), Constants.apkName);
				if (download(strUrl, fApk))
					context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(fApk),
							"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}).start();
	}

	public static void openConnetionTimeoutAlert(Context context) {
		openAlert(context, "The server timed out.");
	}

	public static void openInternalServerAlert(Context context) {
		openAlert(context, "Server error.");
	}

	public static void openNetworkAlert(Context context) {
		openAlert(context, "No network connection.");
	}

	private static void openAlert(Context context, String strMessage) {
		Constants.ERR_MSG_SHOWN = true;
		new AlertDialog.Builder(context).setMessage(strMessage).setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						Constants.ERR_MSG_SHOWN = false;
					}
				}).show();
	}
}
