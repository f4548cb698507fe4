/*
 * Robolectric tests that drive the app through broadcasts to AudioPlayerBroadcastReceiver,
 * activity launches, notification taps and services, against gateway.Gateway running on a free
 * local port. The app keeps its state in static fields, so reset() restores URL, timeout, context
 * and player before each test. Helpers return short strings such as "ghoomar.mp3 - ", so a whole
 * play and pause sequence is checked by one assertEquals. Main-looper idling, thread joins and
 * waitFor let asynchronous work finish before each assertion.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import static android.media.AudioManager.*;
import static com.zenlelia.venus.dance_collection_bollywood.Constants.*;
import static com.zenlelia.venus.dance_collection_bollywood.GenericOnTouchListner.*;
import static com.zenlelia.venus.dance_collection_bollywood.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.telephony.*;
import android.view.*;
import com.zenlelia.venus.dance_collection_bollywood.reemparser.ReemParser;
import com.zenlelia.venus.dance_collection_bollywood.services.*;
import com.zenlelia.venus.dance_collection_bollywood.util.AudioPlayerBroadcastReceiver;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * What installer() builds from an install intent: MIME type, then the last path segment.
	 */
	static final String APK = "application/vnd.android.package-archive " + apkName;
	static String strGateway;
	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication saApp = shadowOf(app);

	@BeforeClass
	public static void startGateway() throws Exception {
		// Port 0 lets the system choose a free port; the path ends in /Gateway/ like the app's
		// base URL.
		strGateway = "http://127.0.0.1:" + gateway.Gateway.start(0).getAddress().getPort() + "/Gateway/";
	}

	@Before
	public void reset() {
		strBaseUrl = strGateway;
		iTimeout = 15000;
		// Statics survive between tests in one JVM, so a former test's activity or player would
		// otherwise leak in.
		cContext = null;
		mediaPlayer = null;
		// Every data source reports 5000 ms and prepares with no delay, so prepare() succeeds for
		// any URL or file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	Intent send(String strAction, String... arrExtra) {
		Intent intent = new Intent(PACKAGE + "." + strAction).setClass(app, AudioPlayerBroadcastReceiver.class);
		// At most one extra: arrExtra[0] is its key, arrExtra[1] its value.
		return send(arrExtra.length == 0 ? intent : intent.putExtra(arrExtra[0], arrExtra[1]));
	}

	Intent send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs the queued receivers and posted work before started activities are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent iStarted = saApp.getNextStartedActivity();
		// Robolectric hands it to MainActivity's receiver too
		saApp.clearNextStartedActivities();
		return iStarted;
	}

	Intent tap(PendingIntent piTap) throws Exception {
		piTap.send();
		// The empty broadcast only idles the looper and collects the activity the tap started.
		return send(new Intent());
	}

	void lounge(String strGrid) throws Exception {
		// Unnamed threads get default names of the form "Thread-N", which is what the join loop
		// below matches.
		send("ACTION_LOUNGE_PLAY_SONG", "grid", strGrid);
		// Joins the receiver's threads
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-"))
				t.join();
		send(new Intent());
	}

	void waitFor(BooleanSupplier bsDone) throws Exception {
		// At most 250 rounds of 20 ms, about 5 s; it never fails itself, the next assertion does.
		for (int i = 0; i < 250 && !bsDone.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void open(Intent intent) {
		Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	void launch(Intent intent) {
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		// The splash only starts MainActivity, so the next started activity is that intent, which
		// is then built for real.
		open(saApp.getNextStartedActivity());
	}

	String playing() {
		// Needs a non-null player; the URL is shown relative to the gateway, and the trailing
		// space separates joined results.
		return mediaPlayer.isPlaying() ? strCurrentSong_URL.replace(strGateway, "") + " " : "- ";
	}

	Notification notification(int iId) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(iId);
	}

	String press(int iButton) throws Exception {
		// Buttons in posting order: 0 PREVIOUS, 1 PAUSE, 2 NEXT, 3 CLOSENOTI.
		tap(notification(NotificationHelper.SONG_INFO_NOTIFICATION).actions[iButton].actionIntent);
		return playing();
	}

	String focus(int iFocus) {
		// Calls the listener of the latest focus request directly, as the system would on a focus
		// change.
		shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener.onAudioFocusChange(iFocus);
		return playing();
	}

	PendingIntent runService(String strAction, Class<? extends Service> cService, int iNotification) throws Exception {
		send(strAction);
		waitFor(() -> saApp.peekNextStartedService() != null);
		// Robolectric only records started services, so the test builds one with the recorded
		// intent and calls onStartCommand itself; IntentService handles it on its own thread,
		// hence the wait.
		Robolectric.buildService(cService, saApp.getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> notification(iNotification) != null);
		return notification(iNotification).contentIntent;
	}

	String installer() throws Exception {
		waitFor(() -> saApp.peekNextStartedActivity() != null);
		Intent intent = saApp.getNextStartedActivity();
		return intent.getType() + " " + intent.getData().getLastPathSegment();
	}

	String alert(String strUrl) {
		// The activity's receiver is registered in onCreate, so one must exist for the error
		// broadcast to show a dialog.
		open(null);
		new ReemParser().getPlainRecord(strUrl, app);
		send(new Intent());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void splashOpensPlayerThatClosedAppNotificationsStart() throws Exception {
		launch(null);
		assertSame(playButton, mainPlayerDrawer.getContent().findViewById(R.id.playButton));
		// Marks the app as closed, so the notification actions are expected to start an activity
		// carrying their extras.
		appExited = true;
		assertEquals("7", send("ACTION_OPEN_ALBUM", "noti_item_id", "7").getStringExtra("noti_item_id"));
		// A launch from the song info notification is expected to open the drawer.
		launch(send("ACTION_PLAY_SONGINFONOTI", "from", "songInfoNotification"));
		assertTrue(mainPlayerDrawer.isOpened());
		appExited = true;
		launch(send("ACTION_UPGRADE"));
		assertEquals(APK, installer());
	}

	@Test
	public void songInfoButtonsControlPlayerAfterAppCloses() throws Exception {
		// Destroying unregisters the activity's receiver and sets appExited, while cContext still
		// points at it.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		lounge("g1");
		assertEquals(2, CommonMethods.querySongs(app, "type = ?", "banner").length);
		// Expected: ghoomar plays, PAUSE pauses, PAUSE again resumes, NEXT gives nagada, PREVIOUS
		// returns, CLOSENOTI stops.
		assertEquals("ghoomar.mp3 - ghoomar.mp3 nagada.mp3 ghoomar.mp3 - ", playing() + press(1) + press(1) + press(2) + press(0) + press(3));
		assertNull(notification(NotificationHelper.SONG_INFO_NOTIFICATION));
		assertFalse(bIsSongNoti);
	}

	@Test
	public void callsAndFocusLossPause() throws Exception {
		open(null);
		// These controls arrive with no player; together with a grid of "none" they are expected
		// to leave mediaPlayer null.
		send("ACTION_PLAY_NOTIFICATION");
		send("PAUSE");
		send("ACTION_LOUNGE_PLAY_SONG");
		lounge("none");
		assertNull(mediaPlayer);
		lounge("g1");
		// Each focus call appends the state right after that change: a transient loss pauses and a
		// gain resumes.
		String strPlayed = focus(AUDIOFOCUS_LOSS_TRANSIENT) + focus(AUDIOFOCUS_GAIN);
		// A down touch pauses and sets bpausebtnClicked, and the next gain is expected to leave
		// the player paused.
		playButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		strPlayed += focus(AUDIOFOCUS_GAIN);
		playButtonClick(playButton);
		strPlayed += focus(AUDIOFOCUS_LOSS) + focus(AUDIOFOCUS_LOSS);
		assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
		playButtonClick(playButton);
		// Ringing pauses playback through WhitePhoneStateListener, as the next focus result shows.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		strPlayed += focus(AUDIOFOCUS_GAIN) + focus(AUDIOFOCUS_GAIN);
		// An outgoing call is expected to pause, giving the final "- ".
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertEquals("- ghoomar.mp3 - ghoomar.mp3 - - ghoomar.mp3 - ", strPlayed + playing());
	}

	@Test
	public void servicesPostNotificationsWhoseTapsPlay() throws Exception {
		// Boot is expected to start NotifyService.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(NotifyService.class.getName(), saApp.getNextStartedService().getComponent().getClassName());
		PendingIntent piTap = runService("START_NOTIFY_SERVICE", NotifyService.class, NotifyService.NOTIFICATION_ID);
		Intent intent = tap(piTap);
		ShadowAlarmManager samAlarms = shadowOf(app.getSystemService(AlarmManager.class));
		// A device makes a new receiver; Robolectric's would wait 5 s
		new AudioPlayerBroadcastReceiver().onReceive(app, shadowOf(samAlarms.peekNextScheduledAlarm().operation).getSavedIntent());
		// After CLEARNOTI both the notification and the scheduled alarm are expected to be gone.
		assertNull(notification(NotifyService.NOTIFICATION_ID));
		assertTrue(samAlarms.getScheduledAlarms().isEmpty());
		assertEquals(PACKAGE + ".MainSplash", intent.getComponent().getClassName());
		launch(intent);
		assertEquals("kajra.mp3 ", playing());
		mediaPlayer.pause();
		mainPlayerDrawer.close();
		// A second tap on the same PendingIntent is expected to restart the paused song and reopen
		// the drawer.
		tap(piTap);
		assertEquals("kajra.mp3 true", playing() + mainPlayerDrawer.isOpened());
		mainPlayerDrawer.close();
		intent = tap(notification(NotificationHelper.SONG_INFO_NOTIFICATION).contentIntent);
		assertEquals(MainActivity.class.getName() + true, intent.getComponent().getClassName() + mainPlayerDrawer.isOpened());
		lounge("g1");
		// The lounge stores g1's songs with no file, so the download service has one to fetch;
		// tapping its notification plays it.
		tap(runService("START_DOWNLOAD_SERVICE", DownloadServices8.class, DownloadServices8.NOTIFICATION_ID));
		File fSong = new File(app.getFilesDir(), "ghoomar.mp3");
		assertEquals("ghoomar song data\n", Files.readString(fSong.toPath()));
		// PlaySong chose the file path in slot 3 over the url.
		assertEquals(DataSource.toDataSource(fSong.getPath()), shadowOf(mediaPlayer).getDataSource());
		send("ACTION_UPGRADE");
		assertEquals(APK, installer());
	}

	@Test
	public void reloadFetchesEachDirtyListThenCancelsItsAlarm() throws Exception {
		open(null);
		// Two empty slots for the reload to fill.
		Collections.addAll(astrProgramListSong, null, null);
		Collections.addAll(arrDirtyProgramList, "0,album,p1", "1,album,p2");
		send("RELOAD");
		// The reload runs off the main thread and is expected to empty the dirty list when done.
		waitFor(() -> arrDirtyProgramList.isEmpty());
		assertEquals("Dola Re Barso Re", astrProgramListSong.get(0)[0][1] + " " + astrProgramListSong.get(1)[1][1]);
		// Same action, receiver and request code as cancelAlarm uses, so its PendingIntent matches
		// and the alarm should be cancelled.
		app.getSystemService(AlarmManager.class).set(AlarmManager.RTC, 0, CommonMethods.toReceiver(app, new Intent(RELOAD)));
		send("RELOAD");
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void gatewayErrorsShowOneAlertAtATime() throws Exception {
		// A short timeout so the silent socket fails quickly.
		iTimeout = 300;
		// Connections wait in the socket's backlog but never get an answer, so the read times out
		// and ERR_TIMEOUT is sent.
		try (ServerSocket ssSilent = new ServerSocket(0)) {
			assertEquals("The server timed out.", alert("http://127.0.0.1:" + ssSilent.getLocalPort()));
		}
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The gateway is expected to answer 500 here.
		assertEquals("Server error.", alert(strGateway + "GatewayServlet?RId=NONE"));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no network the error is ERR_NETWORK, but the server alert is still open, so no new
		// dialog is expected yet.
		assertEquals("Server error.", alert(strGateway));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals("No network connection.", alert(strGateway));
	}
}
