/*
 * Fetches the gateway's notification record and posts it with the record's title; the tap intent's
 * action is built from its action field, e.g. "OPEN_ALBUM" gives PACKAGE + ".ACTION_OPEN_ALBUM",
 * and carries the id and details array. It then sets a one-shot RTC alarm a day later that sends
 * CLEARNOTI to the receiver. An empty fetch posts nothing and sets no alarm.
 */
package com.zenlelia.venus.dance_collection_bollywood.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Intent;

import com.zenlelia.venus.dance_collection_bollywood.CommonMethods;
import com.zenlelia.venus.dance_collection_bollywood.Constants;
import com.zenlelia.venus.dance_collection_bollywood.reemparser.ReemParser;

import java.util.ArrayList;

public class NotifyService extends IntentService {
	public static final int NOTIFICATION_ID = 1000000;

	public NotifyService() {
		super("NotifyService");
	}

	protected void onHandleIntent(Intent intent) {
		ArrayList<String[][]> arrRecords = new ReemParser().getPlainRecord(Constants.strBaseUrl
				+ "GatewayServlet?RS=BRVenus&RId=GETNOTIFICATION", this);
		if (arrRecords.isEmpty())
			return;
		// Only the first record is used.
		String[] arrSong = ReemParser.details(arrRecords.get(0));
		Intent iTap = new Intent(Constants.PACKAGE + ".ACTION_" + ReemParser.getValue(arrRecords.get(0), "action"))
				.putExtra("noti_item_id", arrSong[0]).putExtra("noti_songDetails", arrSong);
		CommonMethods.notify(this, NOTIFICATION_ID, arrSong[1], iTap);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				CommonMethods.toReceiver(this, new Intent(Constants.PACKAGE + ".CLEARNOTI")));
	}
}
