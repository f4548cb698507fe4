/*
 * Pauses the shared player when the phone starts ringing during playback and sets
 * iCallStateRinging to 1; no other call state acts, and nothing here resets the flag.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class WhitePhoneStateListener extends PhoneStateListener {
	public static int iCallStateRinging = 0;

	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING && GenericOnTouchListner.mediaPlayer != null
				&& GenericOnTouchListner.mediaPlayer.isPlaying()) {
			MainActivity.firePuaseButtonTouch();
			iCallStateRinging = 1;
		}
	}
}
