/*
 * Package-wide constants plus mutable static state shared by the activity, receiver, services and
 * listeners; broadcast actions are PACKAGE-prefixed strings. The tests overwrite strBaseUrl and
 * iTimeout so the app talks to a local server.
 */
package com.zenlelia.venus.dance_collection_bollywood;

import java.util.ArrayList;

public class Constants {
	public static final String PACKAGE = "com.zenlelia.venus.dance_collection_bollywood";
	public static final String RELOAD = PACKAGE + ".RELOAD";
	public static final String ERR_TIMEOUT = PACKAGE + ".ERR_TIMEOUT";
	public static final String ERR_SERVER = PACKAGE + ".ERR_SERVER";
	public static final String ERR_NETWORK = PACKAGE + ".ERR_NETWORK";

	public static String strBaseUrl = "http://203.0.113.10:8080/Gateway/";
	public static String apkName = "dance_collection_bollywood.apk";
	/**
	 * Milliseconds, used by ReemParser as both connect and read timeout.
	 */
	public static int iTimeout = 15000;

	public static String strCurrentSong_URL;
	public static boolean bpausebtnClicked;
	public static boolean bIsSongNoti;
	public static boolean ERR_MSG_SHOWN;
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<>();
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<>();
}
