/*
 * Forwards its launch extras to a new MainActivity and finishes at once, so it does not stay in
 * the back stack.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
		finish();
	}
}
