/*
 * The player screen: onCreate publishes its context and views through static fields so receivers,
 * listeners and services can reach them, wires the play button, the call-state listener and a
 * receiver for screen and error broadcasts, then acts on launch extras. PlaySong reuses the shared
 * MediaPlayer, prepares it synchronously, records the URL, takes audio focus with a new
 * AudioFocusChange listener each time, starts playback and posts the song info notification.
 * Static fields outlive the activity; appExited marks that it has been destroyed.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.*;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SlidingDrawer;

import com.zenlelia.venus.dance_collection_bollywood.util.AudioFocusChange;
import com.zenlelia.venus.dance_collection_bollywood.util.AudioPlayerBroadcastReceiver;

import java.io.IOException;

public class MainActivity extends Activity {
	public static Context cContext;
	public static boolean appExited;
	public static boolean isOnResume;
	public static View youTubeView;
	public static View playButton;
	public static SlidingDrawer mainPlayerDrawer;
	public static NotificationHelper mNotificationHelper;
	private AudioPlayerBroadcastReceiver apbrReceiver = new AudioPlayerBroadcastReceiver();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Kept after onDestroy; cancelAlarm and PlaySong still use it.
		cContext = this;
		appExited = false;
		youTubeView = findViewById(R.id.youTubeView);
		playButton = findViewById(R.id.playButton);
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);
		mNotificationHelper = new NotificationHelper(this);
		playButton.setOnTouchListener(new GenericOnTouchListner());
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter ifReceiver = new IntentFilter(Intent.ACTION_SCREEN_ON);
		for (String strAction : new String[] { Intent.ACTION_SCREEN_OFF, Constants.ERR_TIMEOUT, Constants.ERR_SERVER, Constants.ERR_NETWORK })
			ifReceiver.addAction(strAction);
		// Unregistered in onDestroy, so these actions reach this receiver only while the activity
		// lives.
		registerReceiver(apbrReceiver, ifReceiver);
		Intent intent = getIntent();
		String[] arrSongDetails = intent.getStringArrayExtra("noti_songDetails");
		// A details array in ReemParser.details order {id, title, url}.
		if (arrSongDetails != null)
			PlaySong(arrSongDetails);
		// The drawer opens either for a song to play or for a from1 extra alone.
		if (arrSongDetails != null || intent.getStringExtra("from1") != null)
			mainPlayerDrawer.open();
		// The update download runs on its own thread, so onCreate does not wait for it.
		if (intent.getStringExtra("upgrade") != null)
			CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
	}

	protected void onResume() {
		super.onResume();
		isOnResume = true;
	}

	protected void onDestroy() {
		unregisterReceiver(apbrReceiver);
		appExited = true;
		super.onDestroy();
	}

	/**
	 * Matches the alarm only through toReceiver's PendingIntent rules: same RELOAD action, same
	 * receiver class, request code 0.
	 */
	public static void cancelAlarm() {
		((AlarmManager) cContext.getSystemService(ALARM_SERVICE)).cancel(CommonMethods.toReceiver(cContext, new Intent(Constants.RELOAD)));
	}

	public static void firePuaseButtonTouch() {
		if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying())
			GenericOnTouchListner.mediaPlayer.pause();
	}

	public static void firePlayButtonTouch(String strUrl) {
		// With no player, slot 2 holds strUrl and title is null, so the notification shows the
		// URL.
		if (GenericOnTouchListner.mediaPlayer == null)
			PlaySong(new String[] { null, strUrl, strUrl });
		GenericOnTouchListner.playButtonClick(playButton);
	}

	public static void PlaySong(String[] songDetails) {
		if (GenericOnTouchListner.mediaPlayer == null)
			GenericOnTouchListner.mediaPlayer = new MediaPlayer();
		MediaPlayer mpPlayer = GenericOnTouchListner.mediaPlayer;
		try {
			// reset returns a used player to the idle state, the only state in which setDataSource
			// is allowed.
			mpPlayer.reset();
			// Prefers the downloaded file in slot 3 when present, else the url; three-element
			// arrays from ReemParser.details have no slot 3.
			mpPlayer.setDataSource(songDetails.length > 3 && songDetails[3] != null ? songDetails[3] : songDetails[2]);
			mpPlayer.prepare();
		} catch (IOException e) {
			// On failure the player stays reset and silent, and the previous current URL is kept.
			return;
		}
		// Stores the url, not the file path, so table lookups by url still work after a download.
		Constants.strCurrentSong_URL = songDetails[2];
		Constants.bpausebtnClicked = false;
		((AudioManager) cContext.getSystemService(AUDIO_SERVICE)).requestAudioFocus(new AudioFocusChange(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mpPlayer.start();
		CommonMethods.createSongInfoNotification();
	}
}
