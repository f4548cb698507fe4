/*
 * Routes every broadcast by its action string, mostly onto static state of MainActivity,
 * GenericOnTouchListner and Constants. When the activity isn't usable, notification and upgrade
 * actions reopen the app through a splash activity and return early. Otherwise it drives player
 * controls, starts services on new threads (rearming them on Xiaomi devices through AlarmManager),
 * reloads dirty program lists on worker threads that report back through a Handler, and shows
 * error alerts under a five-second guard. Only the RELOAD path and the error guard use instance
 * fields, so one receiver instance carries state between broadcasts only through them.
 */
package com.zenlelia.venus.dance_collection_bollywood.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zenlelia.venus.dance_collection_bollywood.CommonMethods;
import com.zenlelia.venus.dance_collection_bollywood.Constants;
import com.zenlelia.venus.dance_collection_bollywood.GenericOnTouchListner;
import com.zenlelia.venus.dance_collection_bollywood.MainActivity;
import com.zenlelia.venus.dance_collection_bollywood.SplashActivity;
import com.zenlelia.venus.dance_collection_bollywood.reemparser.ReemParser;
import com.zenlelia.venus.dance_collection_bollywood.services.DownloadServices8;
import com.zenlelia.venus.dance_collection_bollywood.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
	private	long lCurrentTime=0;
	/**
	 * Set after the first error-alert pass; that pass also needs it to be 0, so a receiver
	 * instance runs it at most once.
	 */
	private long lLastTime=0;
	private String[][] data;
	/**
	 * Context of the latest broadcast, read later by the worker threads and the reload Handler.
	 */
	private Context cContext;
	/**
	 * Last dirty entry read by the reload loop; each thread captures its own final copy because
	 * the next iteration overwrites this field.
	 */
	private String strItem;

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		cContext = context;
		Log.e("I m in Action", intent.getAction());
		Log.e("I m in App Exited", (MainActivity.appExited) ? "true" : "false");
		if (action != null) {
			Log.e("In play song", "In play song" + action);
			Log.e("In play song", "In play song" + intent.getExtras());

			// A reload with no dirty entries left stops through MainActivity.cancelAlarm and drops
			// the broadcast.
			if (Constants.arrDirtyProgramList.size() == 0 && action.equalsIgnoreCase(Constants.RELOAD)) {
				MainActivity.cancelAlarm();
				return;
			}
			// The activity is unusable when its static context is null or appExited is set;
			// matching notification actions then relaunch the app, and any other action falls
			// through to the handling below.
			if (MainActivity.cContext == null || cContext == null || (MainActivity.cContext != null && MainActivity.appExited)) {
				Log.e("I m in null context", "I m in null context ok");
				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_PLAY_NOTIFICATION")) {
					Log.e("I m in play noti", "I m in play noti ok");

					Bundle b = intent.getExtras();

					Intent i = new Intent();
					// MainSplash is started by class name in a new task, which a receiver context
					// needs, carrying the song details from the extras.
					i.setClassName("com.zenlelia.venus.dance_collection_bollywood", "com.zenlelia.venus.dance_collection_bollywood.MainSplash");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("noti_songDetails", b.getStringArray("noti_songDetails"));
					i.putExtra("fromNotification", "1");
					cContext.startActivity(i);
					return;

				}
				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_OPEN_ALBUM")) {
					Bundle b = intent.getExtras();

					Log.e("com.zenlelia.venus.dance_collection_bollywood", "I m in display album noti ok");
					Intent i = new Intent();
					i.setClassName("com.zenlelia.venus.dance_collection_bollywood",
							"com.zenlelia.venus.dance_collection_bollywood.SplashActivity");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("noti_item_id", b.getString("noti_item_id"));
					i.putExtra("fromAlbumNotification", "1");
					cContext.startActivity(i);
					return;

				}
				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_UPGRADE")) {
					Intent i = new Intent(cContext, SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("upgrade", "upgrade");
					cContext.startActivity(i);
					return;
				}

				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_PLAY_SONGINFONOTI")) {
					Log.e("In play song", "In play song");
					String strFrom = intent.getStringExtra("from");
					String strSongUrl = intent.getStringExtra("song_url");
					Log.e("In play song", "Song url " + strSongUrl + " From " + strFrom);
					// A missing URL is replaced by an empty string so the extra passed on is never
					// null.
					if (strSongUrl == null)
						strSongUrl = "";
					if (strFrom != null) {
						if (strFrom.equalsIgnoreCase("songInfoNotification")) {
							Intent i = new Intent(cContext, SplashActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("from1", strFrom);
							i.putExtra("song_url", strSongUrl);
							cContext.startActivity(i);
						}

					}
					// Returns even when from is missing or differs, so the later SONGINFONOTI
					// branch never runs while the app is down.
					return;
				}
			}		

			// True only when the receiver runs under a different package name; then the stock
			// music service's pause and play commands drive this player, play resuming the current
			// song URL.
			if (!context.getApplicationInfo().packageName.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood")) {
				if (action.equalsIgnoreCase("com.android.music.musicservicecommand")) {
					String strCommand = intent.getStringExtra("command");
					if (strCommand != null) {
						if (strCommand.equalsIgnoreCase("pause")) {
							MainActivity.firePuaseButtonTouch();
						}

						if (strCommand.equalsIgnoreCase("play")) {
							MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
						}
					}
				}

			}
			if (action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
				System.out.println("You are in boot completed");
				Log.e("In boot completed", "In boot completed");
				// After boot, NotifyService is started directly.
				Intent serviceLauncher = new Intent(context, NotifyService.class);
				context.startService(serviceLauncher);
				}

			if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.START_DOWNLOAD_SERVICE")) {
				Log.e("Download Service", "Download Service");
				
				new Thread(new Runnable() {
					public void run() {
						Intent intentnew = new Intent(cContext, DownloadServices8.class);				
						intentnew.putExtra("downloadNextSong", "downloadNext");
						cContext.startService(intentnew);
					}
				}).start();
				// On Xiaomi devices the same action is rearmed to fire again after 100000 ms
				// (about 100 s) on the RTC clock, which doesn't wake the device.
				// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending copy, so
				// the service keeps being restarted on a single schedule.
				if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
					AlarmManager service = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
					Intent i2 = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
					i2.setAction("com.zenlelia.venus.dance_collection_bollywood.START_DOWNLOAD_SERVICE");
					PendingIntent pending = PendingIntent.getBroadcast(cContext, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);
					service.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pending);
				}
			}
			if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.START_NOTIFY_SERVICE")) {
				Log.e("Notify Service", "Notify Service");
				new Thread(new Runnable() {
					public void run() {
						Intent serviceLauncher = new Intent(cContext, NotifyService.class);
						cContext.startService(serviceLauncher);
					}
				}).start();
				// Same rearming as the download case; the differing action keeps the two
				// PendingIntents distinct despite the shared request code.
				if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
					AlarmManager service = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
					Intent i2 = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
					i2.setAction("com.zenlelia.venus.dance_collection_bollywood.START_NOTIFY_SERVICE");
					PendingIntent pending = PendingIntent.getBroadcast(cContext, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);
					service.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pending);
				}
			}

			if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.CLOSENOTI")) {
				// Pausing and clearing the notification happen only if the helper exists.
				if (MainActivity.mNotificationHelper != null) {
					MainActivity.firePuaseButtonTouch();
					MainActivity.mNotificationHelper.clearNotification();
					Constants.bIsSongNoti = false;
				}
			}

			// Dialing out pauses a playing song.
			if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
				if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying())
					MainActivity.firePuaseButtonTouch();
			}
			if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_PLAY")) {
				String strFrom = intent.getStringExtra("from");
				if (strFrom != null) {
					// Details are looked up from the song URL, but playback starts only if the
					// activity is alive.
					if (strFrom.equalsIgnoreCase("downloadNotification")) {
						String strUrl = intent.getStringExtra("song_url");
						String[] data = CommonMethods.getSongDetails(strUrl, context);
						if (MainActivity.cContext != null) {
							MainActivity.PlaySong(data);
						}
					}
				}
			}

			// Everything in the else branch runs only for actions other than this one.
			if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_PLAY_SONGINFONOTI")) {
				String strFrom = intent.getStringExtra("from");
				if (strFrom != null) {
					if (strFrom.equalsIgnoreCase("songInfoNotification")) {
						String strUrl = intent.getStringExtra("song_url");
						// With a player present, MainActivity is brought forward and its player
						// drawer opened.
						if (GenericOnTouchListner.mediaPlayer != null) {
							Intent i = new Intent(MainActivity.cContext, MainActivity.class);
							MainActivity.cContext.startActivity(i);

							MainActivity.mainPlayerDrawer.open();
						}

					}
				}
			} else {

				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_LOUNGE_PLAY_SONG")) {
					ReemParser rpLoungeRecord = new ReemParser();
					// Without a grid extra nothing is fetched.
					if (intent == null || intent.getStringExtra("grid") == null) {
						return;
					}
					// The grid value is appended as the m::p3 query parameter of the track
					// request.
					String strUrl = Constants.strBaseUrl + "GatewayServlet?RS=BRVenus&RId=GETTRACKWITHGRID&m::p3=" + intent.getStringExtra("grid");
					// Created on the thread running onReceive, so PlaySong is posted back to that
					// thread instead of running on the worker.
					Handler handler = new Handler();
					new Thread(new Runnable() {
						public void run() {
							ArrayList<String[][]> arrItemRecord = rpLoungeRecord.getPlainRecord(strUrl, context);
							String[][] strSongDetails = rpLoungeRecord.saveSongs(arrItemRecord, "banner", context);
							if (strSongDetails != null) {
								handler.post(new Runnable() {
									public void run() {
										// Only the first saved song is played.
										MainActivity.PlaySong(strSongDetails[0]);
									}
								});
							}
						}
					}).start();
				}
				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_PLAY_NOTIFICATION")) {
					Bundle b = intent.getExtras();
					// With the app alive, the notification's song plays directly and the drawer
					// opens.
					if (b != null) {
						String[] arrSongDetails = b.getStringArray("noti_songDetails");
						if (arrSongDetails != null) {
							MainActivity.PlaySong(arrSongDetails);
							MainActivity.mainPlayerDrawer.open();
						}
					}
				}

				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_OPEN_ALBUM")) {
					String strItemId = intent.getStringExtra("noti_item_id");
					if (strItemId != null) {
					}
				}
				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.ACTION_UPGRADE")) {
					// Fetches the APK from the base URL joined with Constants.apkName.
					CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, MainActivity.cContext);
				}

				if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
					System.out.println("PHONE LOCK");
				}

				if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
					System.out.println("PHONE UNLOCK");
				}

				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.PREVIOUS")) {

					// Previous, play/pause and next act only while the YouTube view exists and is
					// hidden, and each refreshes the song notification afterward.
					if (MainActivity.youTubeView != null && MainActivity.youTubeView.getVisibility() != View.VISIBLE) {
						GenericOnTouchListner.playPreviousSong(GenericOnTouchListner.view);
						CommonMethods.createSongInfoNotification();
					}

				}

				// Works as a toggle: a playing song is paused, a stopped one is started through
				// the play button handler.
				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.PAUSE") && GenericOnTouchListner.mediaPlayer != null) {

					if (GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView != null
							&& MainActivity.youTubeView.getVisibility() != View.VISIBLE) {

						GenericOnTouchListner.mediaPlayer.pause();
						CommonMethods.createSongInfoNotification();

					} else if (!GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView != null
							&& MainActivity.youTubeView.getVisibility() != View.VISIBLE) {

						GenericOnTouchListner.playButtonClick(MainActivity.playButton);
						CommonMethods.createSongInfoNotification();
					}

				}

				if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.NEXT")) {

					if (MainActivity.youTubeView != null && MainActivity.youTubeView.getVisibility() != View.VISIBLE) {
						GenericOnTouchListner.playNextSong(1);
						CommonMethods.createSongInfoNotification();
					}

				}

				if (action.equalsIgnoreCase(Constants.RELOAD)) {
					// Runs on the thread of onReceive, so list updates happen only after the loop
					// below has finished and cannot invalidate its iterator.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							// arg1 of 1 marks a finished fetch. Results are stored, and the entry
							// cleared, only while the network is up, so an entry fetched offline
							// stays dirty for the next reload.
							if (msg.arg1 == 1 && msg.obj != null) {
								if (Utilities.isNetworkAvailable(cContext)) {
									// The size check keeps set() within the list; a shorter list
									// drops the result but still clears the entry.
									if (Constants.astrProgramListSong.size() > msg.arg2)
										Constants.astrProgramListSong.set(msg.arg2, (String[][]) msg.obj);
									int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("strItem"));
									if (iIndex != -1 && iIndex < Constants.arrDirtyProgramList.size())
										Constants.arrDirtyProgramList.remove(iIndex);
								}
							}
						}
					};

					// Each dirty entry is "index,listItemType,programId"
					Iterator<String> dfIter = Constants.arrDirtyProgramList.iterator();
					while (dfIter.hasNext()) {
						strItem = dfIter.next();
						final String strEntry = strItem;

						// Example: "3,song,42" gives list index 3, item type "song" and program id
						// "42"; the index is parsed inside the thread.
						final String[] arr = strItem.split(",");
						final String strListItemType = arr[1];
						final String strProgramid = arr[2];

						new Thread(new Runnable() {
							public void run() {
								int iCurrent = Integer.parseInt(arr[0]);
								ReemParser rpListItems = new ReemParser();
								String ListSong[][] = rpListItems.getListItems(strListItemType, strProgramid, cContext);
								Message msg = new Message();
								msg.obj = ListSong;
								msg.arg1 = 1;
								msg.arg2 = iCurrent;
								msg.getData().putString("strItem", strEntry);
								// arg2 carries the list index and the data bundle the original
								// entry, so the Handler can find and remove it.
								handler.sendMessage(msg);
							}
						}).start();
					}

				}

				// Example: with lLastTime 0 any broadcast passes the 5000 ms test, may show one
				// alert and sets lLastTime; another broadcast to this instance within 5 s skips
				// the CLEARNOTI branch too.
				lCurrentTime = new Date().getTime();
				if (lCurrentTime - lLastTime > 5000) {
					if (lLastTime == 0) {
						if (action.equalsIgnoreCase(Constants.ERR_TIMEOUT)) {
							// ERR_MSG_SHOWN keeps a second alert from stacking over one already
							// open.
							if (!Constants.ERR_MSG_SHOWN) {
								CommonMethods.openConnetionTimeoutAlert(context);
							}
						}
						if (action.equalsIgnoreCase(Constants.ERR_SERVER)) {
							if (!Constants.ERR_MSG_SHOWN) {
								if (context != null) {
									CommonMethods.openInternalServerAlert(context);
								}
							}

						}
						if (action.equalsIgnoreCase(Constants.ERR_NETWORK)) {
							if (!Constants.ERR_MSG_SHOWN)
								CommonMethods.openNetworkAlert(context);
						}
						lLastTime = new Date().getTime();
					}

					if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.REG_CONNECTIVITY")) {
						final String strFrom = intent.getStringExtra("from");
					}
					// Runs only when the activity is gone. The rebuilt PendingIntent matches the
					// scheduled one by action, class and request code 0, so the alarm is cancelled
					// and NotifyService's notification removed.
					if (action.equalsIgnoreCase("com.zenlelia.venus.dance_collection_bollywood.CLEARNOTI") && MainActivity.cContext == null) {
						AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent i2 = new Intent(context, AudioPlayerBroadcastReceiver.class);
						i2.setAction("com.zenlelia.venus.dance_collection_bollywood.CLEARNOTI");
						PendingIntent pending = PendingIntent.getBroadcast(context, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);
						service.cancel(pending);
						Log.e("Cancelled now", "Cancelled the alarm");
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(NotifyService.NOTIFICATION_ID);
					}

				}
			}

		}
	}
}
