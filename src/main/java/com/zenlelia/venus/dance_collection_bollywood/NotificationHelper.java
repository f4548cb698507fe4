/*
 * Cancels the song info notification, id 1, which CommonMethods.createSongInfoNotification posts
 * under the same constant; the two services post under other ids.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
	public static final int SONG_INFO_NOTIFICATION = 1;
	private Context cContext;

	public NotificationHelper(Context context) {
		cContext = context;
	}

	public void clearNotification() {
		((NotificationManager) cContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(SONG_INFO_NOTIFICATION);
	}
}
