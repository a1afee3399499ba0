package com.ellevio.man;

public interface AdListener {

	/**
	 * The argument order differs between callbacks: the code callbacks take status before
	 * adSpaceNo, while onAdEvent takes adSpaceNo before type.
	 */
	void onAdSuccessCode(Object o, String adType, String status, String adSpaceNo, String message);

	void onAdFailCode(Object o, String adType, String status, String adSpaceNo, String message);

	void onAdErrorCode(Object o, String adType, String status, String adSpaceNo, String message);

	void onAdEvent(Object o, String adType, String adSpaceNo, String type, String message);

	void onPermissionSetting(Object o, String status);
}
