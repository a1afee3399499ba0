/*
 * Lists ad result codes as strings in two parallel groups: Type says what kind of result occurred
 * and Status carries its numeric code. Entries whose names match in both groups, such as the
 * DEVICE_ ones, go together.
 */
package com.ellevio.man;

public class AdResponseCode {

	public static class Type {

		public static final String HOUSE = "house";

		public static final String GUARANTEE = "guarantee";

		public static final String NOAD = "noad";

		public static final String ERROR = "error";

		/**
		 * 네트워크 오류
		 */
		public static final String DEVICE_NETWORK_ERROR = "devicenetworkerror";

		public static final String DEVICE_RENDERING_TIMEOUT = "devicerenderingtimeout";

		/**
		 * Uses underscores, unlike the two device types above it, so compare against this constant
		 * rather than a typed-out string.
		 */
		public static final String DEVICE_SETTING_ERROR = "device_setting_error";

		/**
		 * 광고 인터벌 시간
		 */
		public static final String DEVICE_AD_INTERVAL = "device_ad_interval";
	}

	public static class Status {

		public static final String SUCCESS = "200";

		public static final String NOAD = "404";

		public static final String NEEDSYNC = "405";

		public static final String TIMEOUT = "408";

		public static final String ERROR_PARSING = "415";

		public static final String DUPLICATIONCALL = "498";

		public static final String ERROR = "499";

		public static final String ERROR_NOTSUPPORT_BROWSER = "501";

		public static final String ERROR_NOTSUPPORT_IOS = "502";

		public static final String ERROR_NOTSUPPORT_ANDROID = "503";

		/**
		 * 네트워크 오류
		 */
		public static final String DEVICE_NETWORK_ERROR = "1000";

		/**
		 * Same value as TIMEOUT, so a rendering timeout can only be told apart from a plain
		 * timeout by its Type string.
		 */
		public static final String DEVICE_RENDERING_TIMEOUT = "408";

		public static final String DEVICE_SETTING_ERROR = "2000";

		/**
		 * 광고 인터벌 시간
		 */
		public static final String DEVICE_AD_INTERVAL = "3000";
	}

}
