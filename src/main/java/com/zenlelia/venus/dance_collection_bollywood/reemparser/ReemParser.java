/*
 * Fetches pipe-separated text from the gateway over HTTP and turns each line into a record of
 * {name, value} pairs. Missing network, a timeout or a 5xx answer is reported as an ERR_NETWORK,
 * ERR_TIMEOUT or ERR_SERVER broadcast, and the result is then an empty list, which callers treat
 * as no data. getListItems and saveSongs reduce records to {id, title, url} arrays, and saveSongs
 * also stores them in the song table with a type.
 */
package com.zenlelia.venus.dance_collection_bollywood.reemparser;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelia.venus.dance_collection_bollywood.CommonMethods;
import com.zenlelia.venus.dance_collection_bollywood.Constants;
import com.zenlelia.venus.dance_collection_bollywood.util.Utilities;

import java.io.*;
import java.net.*;
import java.util.ArrayList;

public class ReemParser {

	// Field names, then records, a line each split by '|': each record as {name, value} pairs
	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context) {
		ArrayList<String[][]> arrRecords = new ArrayList<>();
		// Checked before connecting, so no request is attempted without a network.
		if (!Utilities.isNetworkAvailable(context)) {
			context.sendBroadcast(new Intent(Constants.ERR_NETWORK));
			return arrRecords;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(Constants.iTimeout);
			conn.setReadTimeout(Constants.iTimeout);
			// getResponseCode sends the request; a 4xx answer falls through to getInputStream,
			// which throws an IOException and so ends in an empty list with no broadcast.
			if (conn.getResponseCode() >= 500) {
				context.sendBroadcast(new Intent(Constants.ERR_SERVER));
				return arrRecords;
			}
			BufferedReader brBody = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String strLine = brBody.readLine();
			// E.g. a header "id|title|url" and a line "7|Song|s.mp3" give
			// {{id,7},{title,Song},{url,s.mp3}}.
			String[] arrNames = strLine == null ? null : strLine.split("\\|");
			while ((strLine = brBody.readLine()) != null) {
				// Limit -1 keeps trailing empty fields, so "7||" still gives three values and
				// index i stays aligned with the names.
				String[] arrValues = strLine.split("\\|", -1);
				String[][] arrRecord = new String[arrNames.length][];
				for (int i = 0; i < arrNames.length; i++)
					arrRecord[i] = new String[] { arrNames[i], arrValues[i] };
				arrRecords.add(arrRecord);
			}
		} catch (SocketTimeoutException e) {
			// Caught before IOException, of which it is a subclass; records read before the
			// timeout are kept.
			context.sendBroadcast(new Intent(Constants.ERR_TIMEOUT));
		} catch (IOException e) {
			// Any other I/O failure drops partial results without a broadcast.
			arrRecords.clear();
		}
		return arrRecords;
	}

	/**
	 * First match wins; null when the name is absent, so details() may hold nulls.
	 */
	public static String getValue(String[][] arrRecord, String strName) {
		for (String[] arrField : arrRecord)
			if (arrField[0].equals(strName))
				return arrField[1];
		return null;
	}

	public String[][] getListItems(String strListItemType, String strProgramId, Context context) {
		// m::p1 carries the list type and m::p2 the program id, joined without URL encoding.
		ArrayList<String[][]> arrRecords = getPlainRecord(Constants.strBaseUrl + "GatewayServlet?RS=BRVenus&RId=GETLISTITEMS&m::p1="
				+ strListItemType + "&m::p2=" + strProgramId, context);
		String[][] arrItems = new String[arrRecords.size()][];
		for (int i = 0; i < arrItems.length; i++)
			arrItems[i] = details(arrRecords.get(i));
		// Null, not an empty array, when nothing came back.
		return arrItems.length == 0 ? null : arrItems;
	}

	// id, title, url
	public static String[] details(String[][] arrRecord) {
		return new String[] { getValue(arrRecord, "id"), getValue(arrRecord, "title"), getValue(arrRecord, "url") };
	}

	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strType, Context context) {
		// Null, not an empty array, for no records.
		if (arrRecords.isEmpty())
			return null;
		String[][] arrSongs = new String[arrRecords.size()][];
		try (SQLiteDatabase db = CommonMethods.openSongStore(context)) {
			for (int i = 0; i < arrSongs.length; i++) {
				arrSongs[i] = details(arrRecords.get(i));
				// A url already stored keeps its row, type and downloaded file, yet still appears
				// in the returned array; file is left null, so DownloadServices8 will fetch new
				// songs.
				db.execSQL("INSERT OR IGNORE INTO songs (id, title, url, type) VALUES (?, ?, ?, ?)",
						new Object[] { arrSongs[i][0], arrSongs[i][1], arrSongs[i][2], strType });
			}
		}
		return arrSongs;
	}
}
