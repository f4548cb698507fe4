/*
 * Handles audio focus changes for the app's native player, except right after a ringing call was
 * flagged by WhitePhoneStateListener, when it only clears that flag. On regaining focus it resumes
 * by dispatching a synthetic touch to MainActivity.playButton, unless the user paused or the
 * YouTube view is showing. On a transient loss it pauses a playing MediaPlayer, and on a full loss
 * it also gives up focus.
 */
package com.zenlelia.venus.dance_collection_bollywood.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenlelia.venus.dance_collection_bollywood.Constants;
import com.zenlelia.venus.dance_collection_bollywood.GenericOnTouchListner;
import com.zenlelia.venus.dance_collection_bollywood.MainActivity;
import com.zenlelia.venus.dance_collection_bollywood.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener {

	public void onAudioFocusChange(int focusChange) {
		
		System.out.println("Focus "+focusChange);
		// A non-zero iCallStateRinging makes this one focus event be ignored, and the else branch
		// resets the flag to 0, so only the first change after a ring is skipped.
		if(WhitePhoneStateListener.iCallStateRinging==0)
		{
		switch (focusChange) {
	    case AudioManager.AUDIOFOCUS_GAIN:
	    	Log.e("InAudio","InAudio loss gain");
	    	   // A pause the user chose keeps playback stopped even when focus comes back.
	    	   if(!Constants.bpausebtnClicked)
	    	   {
		    	if(MainActivity.youTubeView != null)
		    	{
		    		if(MainActivity.youTubeView.getVisibility() != View.VISIBLE)
		    		{
		    			// Simulate a touch on the play button to resume playback
		    			long downTime = SystemClock.uptimeMillis();
		    		    long eventTime = SystemClock.uptimeMillis() + 100;
		    		     int action = MotionEvent.ACTION_DOWN;
		    		     int x = 0;
		    		     int y = 0;
		    		     int metaState = 0;
		    		      // Only an ACTION_DOWN at 0,0 is dispatched, stamped 100 ms after its
		    		      // down time, with no matching ACTION_UP.
		    		      MotionEvent motionEvent = MotionEvent.obtain(
		    		         downTime, 
		    		         eventTime, 
		    		         action, 
		    		         x, 
		    		         y, 
		    		         metaState);

		    		      MainActivity.playButton.dispatchTouchEvent(motionEvent);
		    		}
		    	}
	    	   }
	    break;
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: 
	    	Log.e("InAudio","InAudio loss transient");
	    	if(GenericOnTouchListner.mediaPlayer != null)
	    	{
	    		if(GenericOnTouchListner.mediaPlayer.isPlaying())
	    		{
	    			MainActivity.firePuaseButtonTouch();
	    		}
	    	}
	
	    // Fall through to the next case block.
	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	    // The transient case falls into this break, so a duck request leaves playback untouched.
	    break;
	    case AudioManager.AUDIOFOCUS_LOSS:
	    	if(GenericOnTouchListner.mediaPlayer != null)
	    	{
	    		if(GenericOnTouchListner.mediaPlayer.isPlaying())
	    		{
	    			Log.e("InAudio","InAudio loss");
	    			AudioManager am = (AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
	    		    // Once focus is abandoned this listener stops getting callbacks, so no later
	    		    // GAIN resumes playback here.
	    		    am.abandonAudioFocus(this);
	    		    // A set isOnResume makes this loss be skipped once: the flag is cleared
	    		    // instead of pausing.
	    		    if(MainActivity.isOnResume)
	    		    {
	    		    	MainActivity.isOnResume=false;
	    		    }
	    		    else
	    		    {
	    		    	MainActivity.firePuaseButtonTouch();
	    		    }
	    			
	    		}
	    	}
	    	
	    break;
		}
		}
		else
		{
			WhitePhoneStateListener.iCallStateRinging=0;
		}
	}

}
