/*
 * True only for an active network that reports itself connected; a network still connecting counts
 * as none.
 */
package com.zenlelia.venus.dance_collection_bollywood.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utilities {
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo niActive = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return niActive != null && niActive.isConnected();
	}
}
