/*
 * Holds the SDK's shared string constants (version, ad API kinds, content types, run modes and a
 * three-state flag) and prints the version details to both logs.
 */
package com.ellevio.man;

import com.ellevio.common.MzLog;

public class AdConfig {

	public static final String SDK_VERSION = "110";
	public static final String SDK_RELEASEDATE = "20190903";
	
	public static final String API_BANNER = "1";

	public static final String API_INTER = "2";
	
	public static final String API_ENDING = "3";
	public static final String API_MOVIE = "4";
	
	public static final String API_SSP = "ssp";
	public static final String API_BASE = "base";
	
	
	public static final String TYPE_HTML = "0";
	public static final String TYPE_IMAGE = "1";
	
	public static final String REAL_MODE = "real";
	public static final String DEV_MODE = "dev";
	
	/**
	 * Three-state flag values kept as strings; AdActivity compares USED with AdData.isPopup() to
	 * choose the popup layout.
	 */
	public static final String NONE = "-1";
	public static final String USED = "1";
	public static final String NOT_USED = "0";

	public static void showVersion() {
		// Runs before any version line is written to the error log and the dev log.
		MzLog.DESTROY();
		MzLog.e("sdk2.0");
		MzLog.e("version : " + SDK_VERSION);
		MzLog.e("releaseDate : " + SDK_RELEASEDATE);
		MzLog.devLog("sdk2.0");
		MzLog.devLog("version : " + SDK_VERSION);
		MzLog.devLog("releaseDate : " + SDK_RELEASEDATE);
	}
	
}
